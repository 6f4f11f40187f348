/*
 * Feeds an expandable list from a list of group titles and a map from each title to its Info rows,
 * with each child row showing an Info's key and value. Group and child lookups go through the
 * title. A lookup that fails is logged and treated as no child or zero children, so it does not
 * throw. A group with exactly one child is drawn as a plain key and value line without an expand
 * arrow, unless its title is the parameters or sensors string; other groups are bold and show the
 * arrow. The context is cast to Activity for typefaces, so it must be an Activity.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.beans.Info;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableInfoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> groups;
    /**
     * Keyed by the same strings as groups. A title missing here gives a null list, which getChild
     * and getChildrenCount catch.
     */
    private HashMap<String, ArrayList<Info>> childrenByGroup;

    public ExpandableInfoAdapter(Context context, ArrayList<String> groups,
                                 HashMap<String, ArrayList<Info>> childrenByGroup) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Info info = null;
        // A missing group key or an out-of-range index lands in the catch and null is returned.
        // getChildView then leaves the row's texts as they were.
        try {
            info = childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
        } catch (Exception exp) {
            Logger.logException(exp);
        }
        return info;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Info info = (Info) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.info_item, null);

            // Only newly inflated rows get the typeface; recycled rows already have it.
            TypefaceUtils.applyTypefaceToView((Activity)context, convertView);

        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView secTitle = (TextView) convertView.findViewById(R.id.tv_sec_title);
        if (info != null) {
            title.setText(info.getKey());
            secTitle.setText(info.getValue());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            // A failed lookup gives 0, so the group looks empty instead of crashing the list.
            count = childrenByGroup.get(groups.get(groupPosition)).size();
        } catch (Exception exp) {
            Logger.logException(exp);
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.info_group, null);
            TypefaceUtils.applyTypefaceToView((Activity)context, convertView);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView secTitle = (TextView) convertView.findViewById(R.id.tv_sec_title);
        ImageView expand = (ImageView) convertView.findViewById(R.id.iv_expand);
        // Example: a group titled "Speed" with one Info whose value is "60" gets a normal-weight
        // title, "60" in the second title, and no arrow. The parameters or sensors group with a
        // single child still gets the bold style and the arrow, so it can expand.
        if (getChildrenCount(groupPosition) == 1 && !groupTitle.equals(context.getString(R.string.tracking_info_parameters))
                && !groupTitle.equals(context.getString(R.string.tracking_info_sensors))) {
            title.setTypeface(TypefaceUtils.loadTypeface((Activity) context), Typeface.NORMAL);
            Info info = (Info) getChild(groupPosition, 0);
            // If the single child is null, the visibilities stay as this view last had them.
            if (info != null) {
                expand.setVisibility(View.GONE);
                secTitle.setVisibility(View.VISIBLE);
                secTitle.setText(info.getValue());
            }
        } else {
            title.setTypeface(TypefaceUtils.loadTypeface((Activity) context), Typeface.BOLD);
            secTitle.setVisibility(View.GONE);
            expand.setVisibility(View.VISIBLE);
        }
        secTitle.setSelected(true);
        title.setText(groupTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts selection, so child clicks reach the list's listeners.
        return true;
    }
}
