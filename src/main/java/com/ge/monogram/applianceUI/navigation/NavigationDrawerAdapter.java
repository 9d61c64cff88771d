/*
 * Turns a list of NavigationItem rows into drawer views of two kinds. Header rows show an
 * appliance name with an expand arrow, and menu rows show a label, some with an inline image.
 * getItemViewType picks the kind from isHeader, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the item's selected flag and the shared expanded flag. Clicks
 * on either holder go to the single registered OnItemClickListener with the row's layout position.
 * addItem, insertItem and removeItem change the held list in place and send the matching notify
 * call, so the list and the RecyclerView stay in step only if all changes go through them or
 * setItems.
 */
package com.ge.monogram.applianceUI.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.monogram.MonogramApplication;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dishwasher.DishwasherMainActivity;

import java.util.Collections;
import java.util.List;

/**
 * Adapter to create the navigation rows in the left menu
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = NavigationDrawerAdapter.class.getSimpleName();

    /**
     * Starts as an immutable empty list. The constructor and setItems replace it with the caller's
     * list object, which the add, insert and remove methods then change directly.
     */
    List<NavigationItem> items = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Read only when a header row is bound: true shows the collapse arrow and false the expand
     * arrow. The arrow changes only when the header row is rebound after the flag is set.
     */
    public boolean expanded = false;

    /**
     * Called when an item is selected
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public NavigationDrawerAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Keeps the given list object itself and redraws every row.
     */
    public void setItems( List<NavigationItem> items){
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int type ) {
        RecyclerView.ViewHolder vh;

        // The type comes from getItemViewType, so header items get the appliance layout and every
        // other item gets the menu layout.
        if(type == NavigationItem.HEADER){
            View itemView = inflater.inflate(R.layout.adapter_navigation_drawer_appliance, parent, false);
            vh = new ApplianceViewHolder(itemView);
        }else{
            View itemView = inflater.inflate(R.layout.adapter_navigation_drawer_menu, parent, false);
            vh = new MenuViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isHeader ? NavigationItem.HEADER : NavigationItem.MENU;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ApplianceViewHolder) {

            ApplianceViewHolder ah = (ApplianceViewHolder) holder;

            NavigationItem item = items.get(position);
            ah.titleText.setText(item.appliance.getName());
            // Only a selected header shows the arrow. Unselected headers, such as the other
            // appliances while the list is expanded, hide it with GONE so it takes no space.
            if(item.selected){
                ah.arrowIcon.setVisibility(View.VISIBLE);
                if(expanded){
                    ah.arrowIcon.setImageResource(R.drawable.vector_ic_expand_less_24dp);
                }else{
                    ah.arrowIcon.setImageResource(R.drawable.vector_ic_expand_more_24dp);
                }
            }else{
                ah.arrowIcon.setVisibility(View.GONE);
            }
        }else{
            MenuViewHolder mh = (MenuViewHolder) holder;

            NavigationItem item = items.get(position);

            String title = item.menuItem.getLabel();

            if(title.equals(DishwasherMainActivity.replenishmentTitle)){

                // The '@' is a placeholder character that the image span below draws over. For a
                // title "Abc" the text becomes "Abc\n@", indexOf gives 4, and the span covers
                // index 4 to 5, which puts the logo on its own line under the label.
                String titleWithLogo = title + "\n@";
                int drsPosition = titleWithLogo.indexOf('@');
                Spannable sb = new SpannableString(titleWithLogo);
                Drawable myDrawable = context.getResources().getDrawable(R.drawable.img_drs_logo);
                // The drawable gets explicit bounds from dimension resources because an ImageSpan
                // draws its drawable at its bounds size.
                myDrawable.setBounds(0,
                        0,
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_title_drs_width),
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_title_drs_height));

                ImageSpan span = new ImageSpan(myDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(span, drsPosition, drsPosition +1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // Clears the TextView's transformation method so the Spannable is shown with its
                // image span as built.
                mh.titleText.setTransformationMethod(null);
                mh.titleText.setText(sb);
            }else if(title.equals(MonogramApplication.getInstance().getString(R.string.works_with_nest_))){
                // Two leading spaces are added: the span below covers only index 0, so the icon
                // replaces the first space and the second keeps a gap before the label.
                title = "  " + title;

                Spannable sb = new SpannableString(title);
                Drawable myDrawable = context.getResources().getDrawable(R.drawable.icon_nest);
                myDrawable.setBounds(0,
                        0,
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_menu_icon_width),
                        context.getResources().getDimensionPixelSize(R.dimen.spannable_menu_icon_height));

                ImageSpan span = new ImageSpan(myDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
                sb.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                mh.titleText.setTransformationMethod(null);
                mh.titleText.setText(sb);
            }else{
                mh.titleText.setText(title);
            }

            // The background is set in both branches because holders are recycled and would
            // otherwise keep the highlight of a row bound earlier.
            if(item.selected){
                mh.titleText.setBackgroundColor(ContextCompat.getColor(context, R.color.gecDrawerHeader));
            }else{
                mh.titleText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for non-header rows. The click listener is set on the whole item view, not on
     * rootView.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public  View rootView;
        public TextView titleText;

        public MenuViewHolder(View itemView){
            super(itemView);
            itemView.setOnClickListener(this);
            rootView = itemView.findViewById(R.id.rootItem);
            titleText = (TextView) itemView.findViewById(R.id.listText);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the position the user saw, and the fragment passes it
            // straight to getItem.
            if (listener != null) {

                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    class ApplianceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView titleText;
        public ImageView arrowIcon;

        public ApplianceViewHolder(View itemView){
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = (TextView) itemView.findViewById(R.id.listText);
            arrowIcon = (ImageView) itemView.findViewById(R.id.ic_arrow);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {

                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Appends at the end and notifies only that index; for example, on a 3-row list the new row is
     * index 3.
     */
    public void addItem(NavigationItem item) {
        items.add(item);

        int position = items.size() - 1;
        notifyItemInserted(position);
    }

    public void insertItem( int position, NavigationItem item ) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
