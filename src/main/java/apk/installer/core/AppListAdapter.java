package apk.installer.core;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import galtanix.apps.apkinstaller.R;

/**
 * Shows the list it is given, not a copy: the activity adds to, sorts and removes from that list
 * and then notifies. The rows are the items whose name holds the search query, in the list's order;
 * positions, also those of the selection, count those rows.
 */
public class AppListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<ApkItem> items;
    private List<ApkItem> rows;
    private String query = "";
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public AppListAdapter(Context context, List<ApkItem> items) {
        this.context = context;
        this.items = items;
        this.rows = items;
    }

    @Override
    public void notifyDataSetChanged() {
        rows = new ArrayList<>();
        for (ApkItem item : items) {
            if (item.getName().toLowerCase(Locale.ROOT).contains(query)) {
                rows.add(item);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ApkItem getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.apk_item, parent, false);
        ApkItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.txtName)).setText(item.getName());
        ((TextView) view.findViewById(R.id.txtVersion)).setText("Version " + item.getVersion());
        ((TextView) view.findViewById(R.id.txtSize)).setText(item.getFormattedSize());
        ((TextView) view.findViewById(R.id.txtInstalled)).setText(item.isInstalled() ? "Installed" : "Not installed");
        view.setBackgroundColor(selectedIds.get(position) ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }

    public void remove(ApkItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    /**
     * Keeps the rows whose file name holds the query, ignoring case; an empty query keeps all. One
     * filter serves every query, so a later query is never overtaken by an earlier one.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            query = (String) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
