/*
 * Adapts a list of settings rows to a RecyclerView: each SettingsListItem supplies a title, a
 * description, a numeric id and a checked flag. Each bound row shows or hides its text views and
 * switch from those values. Row clicks go to the SettingsListItemClicked listener passed to the
 * constructor. The row's adapter position is stored as the view's tag, so the listener can find
 * the item again with getItem.
 */
package com.quatalor.embedded.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.R;

import java.util.ArrayList;

import net.nordedex.preferences.AuthenticationStore;
import net.nordedex.preferences.AuthenticationStore_;

public class PinSettingsAdapter extends RecyclerView.Adapter<PinSettingsAdapter.ViewHolder> {

    AuthenticationStore store;

    /**
     * Plain holder for one row; the fields are package-visible so onBindViewHolder reads them
     * directly, and only id and isChecked have getters.
     */
    public static class SettingsListItem {


        String title;

        String desc;

        int id;

        boolean isChecked = false;

        public SettingsListItem(int id, String title, String desc, boolean isChecked) {
            this.title = title;
            this.desc = desc;
            this.id = id;
            this.isChecked = isChecked;

        }


        public int getId() {
            return this.id;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        public TextView mTextTitle;

        public TextView mTextDesc;


        public SwitchCompat switchCompat;

        public View mView;


        /**
         * Looks up the three row views once per inflated row and installs one click listener that
         * passes the clicked row view, not a position, to the listener. The listener must not be
         * null, since it is dereferenced on every click.
         */
        public ViewHolder(View itemView, final SettingsListItemClicked listener) {
            super(itemView);

            this.mTextTitle = itemView.findViewById(R.id.fe_txt_title);

            this.mTextDesc = itemView.findViewById(R.id.fe_txt_desc);


            this.switchCompat = itemView.findViewById(R.id.switchPin);

            this.mView = itemView;


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onMenuItemClicked(v);

                }
            });

        }
    }


    OnCheckChangedListener onCheckChangedListener;

    ArrayList<SettingsListItem> menuItems = new ArrayList<>();

    SettingsListItemClicked mMenuListClickedlistener;


    /**
     * The list is stored as given, not copied, and must hold SettingsListItem objects, since
     * onBindViewHolder reads each entry as one.
     */
    public PinSettingsAdapter(Context context, ArrayList menuItems, SettingsListItemClicked listener) {

        this.menuItems = menuItems;

        this.mMenuListClickedlistener = listener;

        store = AuthenticationStore_.getInstance_(context);


    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while
        // passing parent still applies its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fe_menu_item_row, parent, false);

        return new ViewHolder(itemView, mMenuListClickedlistener);

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // Each branch below sets visibility explicitly because holders are recycled: a row that
        // hid its title for one item must show it again for the next.
        SettingsListItem menuItem = menuItems.get(position);

        //Set title
        if (menuItem.title != null && menuItem.title.trim().length() > 0) {

            // A title of only whitespace counts as empty and hides the view; for example "  "
            // trims to length 0.
            holder.mTextTitle.setText(menuItem.title);

            holder.mTextTitle.setVisibility(View.VISIBLE);

        } else {

            holder.mTextTitle.setVisibility(View.GONE);

        }

        //Set description
        if (menuItem.desc != null && menuItem.desc.trim().length() > 0) {

            holder.mTextDesc.setText(menuItem.desc);

            holder.mTextDesc.setVisibility(View.VISIBLE);

        } else {

            holder.mTextDesc.setVisibility(View.GONE);

        }


        // Only the item with id 3 gets a visible switch set from isChecked; every other row hides
        // the switch and leaves its checked state as the recycled view had it.
        if (menuItem.id == 3) {

            holder.switchCompat.setChecked(menuItem.isChecked);

            holder.switchCompat.setVisibility(View.VISIBLE);

        } else {
            holder.switchCompat.setVisibility(View.GONE);
        }

        // The tag carries the bound position, so the click listener, which receives only the view,
        // can map it back with getItem(position).
        holder.mView.setTag(position);


    }

    public interface OnCheckChangedListener {
        void onChecked(CompoundButton buttonView, boolean isChecked);
    }

    public void setOnCheckedChangedListener(OnCheckChangedListener onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }


    @Override
    public int getItemCount() {
        return menuItems.size();
    }


    /**
     * A position outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public SettingsListItem getItem(int position) {

        return this.menuItems.get(position);

    }

    public interface SettingsListItemClicked {

        void onMenuItemClicked(View itemView);

    }


}
