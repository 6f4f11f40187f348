/*
 * Spinner adapter that shows each item's toString in a plain black text view, aligned right for
 * Arabic and left otherwise. The closed spinner and the drop-down both call the same builder,
 * which makes a new view on every call and ignores convertView.
 */
package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.TypefaceUtils;

public class TextSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Object[] items;
    private Activity activity = null;

    public TextSpinnerAdapter(Activity activity, Object[] items) {
        this.activity = activity;
        this.items = items;
    }

    private TextView createTextView(int pos) {
        TextView textView = new TextView(activity);
        // setPadding takes raw pixels, while setTextSize with a single argument takes sp.
        textView.setPadding(16, 16, 16, 16);
        textView.setTextSize(16);
        if (LanguageUtils.isArabic(activity))
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        else
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        TypefaceUtils.applyTypefaceToTextView(activity, textView);
        // A null item throws here.
        textView.setText(items[pos].toString());
        textView.setTextColor(Color.parseColor("#000000"));
        return textView;
    }

    @Override
    public long getItemId(int position) {
        // Every item gets id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return createTextView(position);
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createTextView(position);
    }
}
