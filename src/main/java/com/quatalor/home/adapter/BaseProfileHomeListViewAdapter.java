/*
 * Backs a RecyclerView of profile rows, each bound from an Element, with an optional feedback card
 * at position 0 while hasHeaderView is set. getItemViewType, getItemId,
 * getTotalItemCountWithHeader and getElement all shift by one for that card, so flipping
 * hasHeaderView changes how every position maps onto the elements list. Both holder types report
 * taps through the same ProfileHomeListItemListener, passing the adapter position.
 * setItemTouchListener lets the feedback card be swiped away, which drops the header and refreshes
 * the list, while profile rows cannot be swiped.
 */
package com.quatalor.home.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.R;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.helper.DialogUtil;
import net.nordedex.schema.Element;

public abstract class BaseProfileHomeListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds whatever list the constructor or setElementData last received, as a reference and not
     * a copy; null arguments are ignored, so the empty default stays until a real list arrives.
     */
    protected List<Element> elements = new ArrayList<>();

    protected Context mContext = null;
    protected LayoutInflater inflater = null;
    /**
     * When true, element i sits at position i + 1: with 3 elements the count is 4, and position 2
     * maps to elements.get(1).
     */
    protected boolean hasHeaderView = false;

    protected ProfileHomeListItemListener onItemclickedListener = null;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_FEEDBACK = 0;
    private static final int VIEW_TYPE_PROFILE_ROW = 1;



    public BaseProfileHomeListViewAdapter(Context context, List<Element> elementData, ProfileHomeListItemListener listener) {
        mContext = context;
        if(elementData != null) {
            elements = elementData;
        }

        // One inflater is fetched here and reused for both the feedback card and row layouts.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        onItemclickedListener = listener;
    }



    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the card, and only while the header flag is on.
        return (position == 0 && hasHeaderView) ? VIEW_TYPE_FEEDBACK : VIEW_TYPE_PROFILE_ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_FEEDBACK) {
            View fBar = inflater.inflate(R.layout.com_quatalor_feedbackcard, parent, false);
            return new ProfileFeedbackViewHolder(fBar, onItemclickedListener, mContext);
        } else {
            View view = inflater.inflate(R.layout.f_row_profile, parent, false);
            return new ProfileHomeViewHolder(view, onItemclickedListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The feedback card binds nothing here; its buttons and texts are wired in its
        // constructor.
        if (holder instanceof ProfileHomeViewHolder) {
            ProfileHomeViewHolder viewHolder = (ProfileHomeViewHolder) holder;

            // With an empty list no element is read, so the holder keeps whatever it showed
            // before.
            if (elements != null && elements.size() > 0) {
                Element element = getElement(position);
                viewHolder.txtViewTitle.setText(element.getDisplayName());


                // getDrawable returning -1 keeps the row layout's icon, which a recycled holder
                // gets back.
                int source = getDrawable(element.getPathKey());

                if (source != -1) {

                    viewHolder.imgViewIcon.setVisibility(View.VISIBLE);
                    viewHolder.imgViewIcon.setImageResource(source);
                } else {
                    // With no mapped icon, the generic profile icon is set explicitly, overwriting
                    // any image left from an earlier bind.
                    viewHolder.imgViewIcon.setImageResource(R.drawable.f_menu_profileicon);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The header gets the fixed id 0, and rows use the hash of their path key; RecyclerView
        // reads these ids only when stable ids are enabled.
        if (position == 0 && hasHeaderView) {
            return 0;
        }

        Element element = getElement(position);
        return element.getPathKey().hashCode();
    }

    @Override
    public int getItemCount() {
        return getTotalItemCountWithHeader();
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller has to trigger a refresh
     * afterwards.
     */
    public void setElementData(List<Element> elementData) {
        if (elementData != null) {
            elements = elementData;
        }
    }

    /**
     * Subclasses may override this to map a path key to an icon resource; -1 keeps the row
     * layout's icon.
     */
    protected int getDrawable(String pathKey) {
        return -1;
    }

    /**
     * Does not notify either; in onSwiped it is paired with notifyDataSetChanged because every row
     * position moves.
     */
    public void setHasHeaderView(boolean enabled) {
        hasHeaderView = enabled;
    }

    protected int getTotalItemCountWithHeader() {
        int itemCount = elements.size();
        if (hasHeaderView) {
            itemCount++;
        }
        return itemCount;
    }

    public Element getElement(int position) {
        // Removes the header offset: with the header on, position 1 reads index 0. Passing the
        // header position itself would ask for index -1, so callers must only pass row positions.
        return elements.get(hasHeaderView ? position - 1 : position);
    }

    public static class ProfileHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtViewTitle;
        public ImageView imgViewIcon;
        public ProfileHomeListItemListener mListener;

        public ProfileHomeViewHolder(View itemView, ProfileHomeListItemListener itemListener) {
            super(itemView);

            mListener = itemListener;
            txtViewTitle = itemView.findViewById(R.id.txtField);
            imgViewIcon = itemView.findViewById(R.id.f_img_icon);
            // Taps on the icon and on the whole row both go to onClick; the view passed on lets
            // the listener tell them apart.
            imgViewIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position counts the header, so a listener has to map it through getElement
            // rather than index elements directly.
            mListener.onItemClicked(view,getAdapterPosition());
        }
    }

    /**
     * The feedback card is a two-page ViewFlipper: on view1, btnOne flips to view2 and btnTwo
     * opens a feedback dialog; view2's texts are replaced with the negative-path strings and its
     * buttons go to onClick.
     */
    public static class ProfileFeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Context mContext;
        private View mHeader;
        /**
         * Set only when btnTwo on the first page opens the dialog, so that onClick can close it.
         */
        private Dialog mDialog;
        private final ViewFlipper mViewFlipper;
        public ProfileHomeListItemListener mListener;

        ProfileFeedbackViewHolder(View itemView, ProfileHomeListItemListener listener, Context context) {
            super(itemView);

            mHeader = itemView;
            mListener = listener;
            mContext = context;
            mViewFlipper = mHeader.findViewById(R.id.viewFlipper);
            // The card slides in from the left and out to the left when it moves to its next page.
            mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.com_quatalor_in_from_left));
            mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.out_to_left));
            setPosView(mHeader.findViewById(R.id.view1));
            setNegView(mHeader.findViewById(R.id.view2));
        }

        private void setPosView(final View posView) {
            Button btn1 = posView.findViewById(R.id.btnOne);
            Button btn2 = posView.findViewById(R.id.btnTwo);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewFlipper.showNext();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes this holder to the dialog helper and keeps the returned dialog so
                    // that onClick can dismiss it later.
                    mDialog = DialogUtil.showFeedbackDialog(mHeader.getContext(), ProfileFeedbackViewHolder.this);
                }
            });
        }

        private void setNegView(View negView) {
            TextView txtTitle = negView.findViewById(R.id.txt_howstheapp);
            TextView txtDesc = negView.findViewById(R.id.txt_experience);
            // These share ids with view1's buttons but are looked up inside negView, so they are
            // view2's own buttons.
            Button btn1 = negView.findViewById(R.id.btnOne);
            Button btn2 = negView.findViewById(R.id.btnTwo);
            ImageView smiley = negView.findViewById(R.id.img_feedback_star);
            txtTitle.setText(mContext.getString(com.quatalor.core.R.string.fillr_feedback_dialog_sorry_hear));
            txtDesc.setText(mContext.getString(com.quatalor.core.R.string.fillr_feedback_dialog_make_better));
            btn1.setText(mContext.getString(com.quatalor.core.R.string.fillr_feedback_dialog_maybe_later));
            btn2.setText(mContext.getString(com.quatalor.core.R.string.fillr_feedback_dialog_ok));
            smiley.setImageResource(R.drawable.fillr_feedback_dialog_smiley_neg);
            btn2.setOnClickListener(this);
            btn1.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The dialog only exists if the first page's btnTwo was used; otherwise there is
            // nothing to dismiss.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mListener.onItemClicked(view, getAdapterPosition());
        }
    }

    public void setItemTouchListener(RecyclerView recyclerView) {

        // No drag directions are given (0), only left and right swipes, so the true from onMove
        // never takes effect.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                if (viewHolder instanceof BaseProfileHomeListViewAdapter.ProfileFeedbackViewHolder) {
                    // Swiping the card removes the header; notifyDataSetChanged is needed because
                    // every row then shifts up one position.
                    setHasHeaderView(false);
                    notifyDataSetChanged();
                }
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
                // Returning 0 blocks swipes on profile rows, leaving the feedback card as the only
                // swipeable item.
                if (viewHolder instanceof BaseProfileHomeListViewAdapter.ProfileHomeViewHolder) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Reports taps from rows and from the feedback card, giving the tapped view and its adapter
     * position.
     */
    public interface ProfileHomeListItemListener {
        void onItemClicked(View view, int position);
    }
}
