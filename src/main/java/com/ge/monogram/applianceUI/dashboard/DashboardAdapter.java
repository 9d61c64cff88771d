/*
 * Shows the dashboard's appliance items as cards in a RecyclerView and lets the user reorder them
 * by drag. A GasCooktopItem gets view type 1 and a DashboardCardNewView; every other item gets
 * type 0 and a DashboardCardOldView. Binding fills the card from the item's public fields. A tap
 * passes the card's current adapter position to the ItemClickListener, and a long press hands the
 * holder to the DragStartListener. During the drag, the SwipeActions callbacks swap entries in the
 * shared list and report the new order to the DashboardItemsListener, and the holder's
 * SwipeStateListener callbacks tint and lift the card.
 */
package com.ge.monogram.applianceUI.dashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;

import com.ge.commonframework.systemUtility.DebugLog;
import com.ge.monogram.LocaleHelper;
import com.ge.monogram.R;
import com.ge.monogram.applianceUI.dashboard.helper.DashboardItemsListener;
import com.ge.monogram.applianceUI.dashboard.helper.DragStartListener;
import com.ge.monogram.applianceUI.dashboard.helper.ItemClickListener;
import com.ge.monogram.applianceUI.dashboard.helper.SwipeActions;
import com.ge.monogram.applianceUI.dashboard.helper.SwipeStateListener;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter implements SwipeActions {

    /**
     * Holds the caller's list itself, because setItems stores the reference it is given, so
     * onItemMove reorders that same list in place.
     */
    private ArrayList<DashboardItem> items = new ArrayList<>();
    private Context context;
    private DashboardItemsListener orderListener;
    private final DragStartListener dragListener;
    private ItemClickListener clickListener;

    /**
     * The item view must be an ApplianceCardView, since the constructor casts it without checking;
     * createCardViewHolder always supplies one.
     */
    class CardViewHolder extends RecyclerView.ViewHolder implements SwipeStateListener {

        final ApplianceCardView card;

        public CardViewHolder(View itemView) {
            super(itemView);
            card = (ApplianceCardView) itemView;
        }

        public ApplianceCardView getCard() {
            return card;
        }

        /**
         * Raises the card to elevation 8 with the selected tint while it is being dragged;
         * onItemCleared brings it back to elevation 2 with the dim-out tint. Both read the
         * adapter's context for the colors.
         */
        @Override
        public void onItemSelected() {
            card.setImageColorFilter(android.support.v4.content.ContextCompat.getColor(context,R.color.dashboardCardSelected));
            card.setCardElevation(8);
        }

        @Override
        public void onItemCleared() {
            card.setImageColorFilter(android.support.v4.content.ContextCompat.getColor(context,R.color.dashboardCardDimOut));
            card.setCardElevation(2);
        }

    }

    public DashboardAdapter(final Context context,
                            DragStartListener dragListener, DashboardItemsListener orderListener,
                            ItemClickListener clickListener) {

        this.context = context;
        this.orderListener = orderListener;
        this.dragListener = dragListener;
        this.clickListener = clickListener;
    }

    public void setItems(ArrayList<DashboardItem> items) {
        // Refresh the whole list of items
        int length = this.items.size();
        // The old contents are cleared (unless the same list is passed again) and announced first,
        // and only then is the new list put in and announced from position 0.
        if (length > 0) {
            // When a different list is passed, the previously held list is emptied, and so is the
            // caller's earlier list object. Passing the same list again keeps its contents, so for
            // three items the adapter announces removal of 0..3 and then insertion of 0..3.
            if (this.items != items)
                this.items.clear();
            notifyItemRangeRemoved(0,length);
        }

        this.items = items;
        notifyItemRangeInserted(0,this.items.size());

    }

    @Override
    public int getItemViewType(int position) {
        // bindCard and createCardViewHolder both depend on this mapping: 1 for a gas cooktop, 0
        // for anything else.
        return (items.get(position) instanceof GasCooktopItem) ? 1 : 0;
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // The card fills the row's width and wraps its height; both card classes are built from
        // code with a null attribute set.
        ApplianceCardView card = (viewType == 0) ?
                                    new DashboardCardOldView(context, null) :
                                    new DashboardCardNewView(context, null);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CardViewHolder(card);
    }

    public void bindCard(final CardViewHolder holder, final int position) {
        DashboardItem item = items.get(position);

        if (getItemViewType(position) == 0) {
            /**
             * Existing appliances adapter code
             */
            DashboardCardOldView card = (DashboardCardOldView)holder.getCard();
            card.setCardImage(item.imageRes);
            card.setNickName(item.nickName);

            String statusString = item.statusLabel;
            // An item counts as offline only when its label equals the localized offline string,
            // which the subclasses' update methods set for an "unavailable" status. The value text
            // is filled in only while the item is online.
            boolean isOnline = !(statusString.equals(context.getString(R.string.dashboard_status_offline)));
            card.setIsOnline(isOnline);

            if (isOnline) {
                card.setLabelItems(statusString);
                SpannableStringBuilder str = new SpannableStringBuilder( item.statusValue );
                int minStringIndex1;
                int minStringIndex2;
                // Shrinks the first "min" and the first "sec" in the value to 80% size, three
                // characters each. For "12 min 30 sec", "min" spans 3..6 and "sec" spans 10..13.
                minStringIndex1 = item.statusValue.indexOf("min");
                minStringIndex2 = item.statusValue.indexOf("sec");
                if (minStringIndex1 != -1) {
                    str.setSpan(new RelativeSizeSpan(0.8f), minStringIndex1, minStringIndex1+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (minStringIndex2 != -1) {
                    str.setSpan(new RelativeSizeSpan(0.8f), minStringIndex2, minStringIndex2+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                card.setValues(str);
            }
        }
        else {
            /**
             * New appliances adapter code
             */
            DashboardCardNewView card = (DashboardCardNewView)holder.getCard();
            card.setCardImage(item.imageRes);
            card.setNickName(item.nickName);

            // Only gas cooktop items fill status lines on the new card. Their image is always
            // replaced by the gas cooktop background, whatever imageRes holds.
            if (item instanceof GasCooktopItem) {
                boolean isOnline = ((GasCooktopItem)item).isOn;
                card.setIsOnline(isOnline);
                card.setCardImage(R.drawable.img_background_gascooktop);
                /**
                 * Set status card-lines if online
                 */
                if (isOnline) {
                    /**
                     * First line
                     */
                    String field = context.getString(R.string.dashboard_status);
                    String value = ((GasCooktopItem) item).statusText;
                    boolean isLocked = ((GasCooktopItem) item).isLocked;
                    DebugLog.log(DashboardAdapter.class,
                            "[CARD INFO] > Language: " + LocaleHelper.getSavedLanguage(context) + ", statusLabel: " + field + ", status:" + value);
                    // A resource id of 0 means no icon, so the lock icon appears only when the
                    // cooktop reports locked.
                    card.setFirstLine(field, value, isLocked ? R.drawable.icon_locked : 0);

                    /**
                     * Second line
                     */
                    field = context.getString(R.string.dashboard_timer);
                    value = ((GasCooktopItem) item).timerText;
                    String offString = context.getString(R.string.off).toUpperCase();
                    // A null, empty or uppercase-off timer shows the off string. Otherwise the
                    // first 'H' is shrunk over 2 characters and the first 'M' over 3, but only
                    // when both come after index 0, so the text needs that many characters after
                    // each letter. For "2H 15MIN", H spans 1..3 and M spans 5..8.
                    if (value != null && !value.isEmpty() && !value.equals(offString)) {
                        int colon1 = value.indexOf('H');
                        int colon2 = value.indexOf('M');
                        SpannableString str = new SpannableString(value);
                        if ((colon1 > 0) && (colon2 > 0)) {
                            str.setSpan(new RelativeSizeSpan(0.8f), colon1, colon1 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            str.setSpan(new RelativeSizeSpan(0.8f), colon2, colon2 + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        card.setSecondLine(field, str, 0);
                    }
                    else {
                        card.setSecondLine(field, offString, 0);
                    }

                }
            }
        }

        //Our click listener
        holder.getCard().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time instead of using the bound position, because
                // notifyItemMoved shifts positions without rebinding. NO_POSITION, which the
                // holder reports while it has no valid adapter position, is ignored.
                int currentPosition = holder.getAdapterPosition();
                if(clickListener != null && currentPosition != RecyclerView.NO_POSITION)
                    clickListener.onItemClick(view, currentPosition);
            }
        });

        // Start a drag whenever the card is long-pressed
        holder.getCard().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragListener.onStartDrag(holder);
                // Returning false leaves the long click unconsumed while still starting the drag.
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder v, final int position) {
        bindCard((CardViewHolder)v, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DashboardItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the shared list and reports the whole list to orderListener
        // before the view is told about the move. The method always returns true, and
        // orderListener must be non-null.
        java.util.Collections.swap(items, fromPosition, toPosition); // Swap items
        orderListener.onItemsUpdated(items); // Callback up
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

}
