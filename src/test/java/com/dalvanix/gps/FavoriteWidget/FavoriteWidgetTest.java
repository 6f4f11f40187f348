/*
 * Tests FavoriteWidgetProvider and FavoriteWidgetService end to end. The widget's message follows
 * the sign-in state, marking a unit as favourite through MainContainerActivity's info panel
 * switches the widget to its grid, and the service's factory builds the cell the test applies and
 * checks. The grid click is simulated with the widget's real GridView and an adapter that returns
 * the applied cell.
 */
package com.dalvanix.gps.FavoriteWidget;

import static com.dalvanix.gps.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.dalvanix.beans.Tracker;
import com.dalvanix.gps.App;
import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.LoginActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The favourite units widget as the home screen shows it: a sign-in prompt, an empty message after
 * sign-in, a grid cell with the unit's icon once the user marks it as a favourite on its screen,
 * the cell's tap opening that unit, and the prompt again after logout.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String message(View widget) {
        TextView msg = widget.findViewById(R.id.tv_msg);
        // Returns null for a hidden message, so an assertion of null means the grid has replaced
        // the prompt.
        return msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : null;
    }

    /** The cell as the home screen draws it: the platform marks factory views as collection items. */
    private View cell(RemoteViewsService.RemoteViewsFactory cells) {
        // Only the first cell is built; this widget holds a single favourite.
        RemoteViews cell = cells.getViewAt(0);
        try {
            RemoteViews.class.getMethod("addFlags", int.class).invoke(cell, 2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // apply inflates the RemoteViews into real views under a FrameLayout parent; every call
        // builds a fresh view.
        return cell.apply(app, new FrameLayout(app));
    }

    @Test
    public void favouriteShowsWithItsIconOpensItsUnitAndLogoutAsksForSignIn() {
        AppDriver.server();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(FavoriteWidgetProvider.class, R.layout.item_favorite_widget);
        assertEquals(app.getString(R.string.favorite_unit_widget_login), message(widgets.getViewFor(id)));
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        assertEquals(app.getString(R.string.favorite_unit_widget_empty), message(widgets.getViewFor(id)));

        Tracker favourite = App.getTrackerList().get(0);
        // The imei extra opens that unit's screen directly.
        MainContainerActivity unit = AppDriver.launch(MainContainerActivity.class, new Intent(app, MainContainerActivity.class).putExtra("imei", favourite.getImei()));
        // The info button and the favourite row appear only after looper work, so each is polled
        // before it is clicked.
        AppDriver.waitFor("the unit", () -> unit.findViewById(R.id.infoBttn) != null);
        AppDriver.click(unit, R.id.infoBttn);
        AppDriver.waitFor("the unit's info", () -> unit.findViewById(R.id.ll_favorite) != null);
        AppDriver.click(unit, R.id.ll_favorite);
        View widget = widgets.getViewFor(id);
        assertEquals(null, message(widget));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.grid_view).getVisibility());

        // The home screen binds the grid's service and asks its factory for the cells.
        FavoriteWidgetService service = Robolectric.buildService(FavoriteWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory cells = service.onGetViewFactory(new Intent(app, FavoriteWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        cells.onCreate();
        assertEquals(1, cells.getCount());
        View[] shown = new View[1];
        // Polls until the cell's icon matches the unit's icon file; a fresh cell is built every
        // round and kept in shown[0] for the click below.
        AppDriver.waitFor("the unit's icon", () -> ((BitmapDrawable) ((ImageView) (shown[0] = cell(cells)).findViewById(R.id.iv_icon)).getDrawable())
                .getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/icons/" + favourite.getIcon())));
        assertEquals(favourite.getName(), ((TextView) shown[0].findViewById(R.id.tv_title)).getText().toString());
        // a second widget taken off the home screen leaves this one's cells
        RemoteViewsService.RemoteViewsFactory removed = service.onGetViewFactory(new Intent(app, FavoriteWidgetService.class));
        removed.onCreate();
        removed.onDestroy();
        assertEquals(favourite.getName(), ((TextView) cell(cells).findViewById(R.id.tv_title)).getText().toString());

        GridView grid = widget.findViewById(R.id.grid_view);
        // The adapter ignores the position and always returns the applied cell, so the grid's only
        // child carries that cell's views.
        grid.setAdapter(new ArrayAdapter<String>(app, 0, new String[]{""}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return shown[0];
            }
        });
        // The raw 400s read as MeasureSpecs with UNSPECIFIED mode and size 400; the layout call
        // then places the child, so getChildAt(0) is not null.
        grid.measure(400, 400);
        grid.layout(0, 0, 400, 400);
        shadowOf(app).clearNextStartedActivities();
        // The item click must start MainContainerActivity with the favourite's imei.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(50);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(favourite.getImei(), open.getStringExtra("imei"));

        // Logging out from the unit's activity must redraw the widget with the sign-in prompt.
        App.logout(unit);
        idle(50);
        assertEquals(app.getString(R.string.favorite_unit_widget_login), message(widgets.getViewFor(id)));
        shadowOf(app).clearNextStartedActivities();
        widgets.getViewFor(id).findViewById(R.id.tv_msg).performClick();
        idle(50);
        // Tapping the prompt again must open LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
