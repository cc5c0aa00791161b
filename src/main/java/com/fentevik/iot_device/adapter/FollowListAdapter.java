/*
 * Binds a list of follow-up records to rows of a ListView. Each row shows a title, time, staff,
 * optional remark and contact, a comma-joined like line with an icon, and one coloured TextView
 * per reply. Taps on the reply icon, like, reply, individual replies and the contact are passed to
 * five listener interfaces that the host registers through setters. Rows are recycled through a
 * view holder stored in the view's tag, so every visibility and text is set again on each bind.
 * update swaps the whole list and redraws.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.FollowListBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class FollowListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; update replaces it, and getCount and getView read it on every call, so it
     * must never be null.
     */
    private List<FollowListBean.FollowListDetail.FollowList> mList;
    /**
     * None of these five callbacks is null-checked in the click handlers, so each matching setter
     * must be called before its view can be tapped.
     */
    private onItemReplyListener mOnItemReplyListener;
    private onFollowerListener onFollowerListener;
    private onZanListener onZanListener;
    private onReplyListener onReplyListener;
    private onReplySomeoneListener onReplySomeoneListener;

    public FollowListAdapter(Context mContext, List<FollowListBean.FollowListDetail.FollowList> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the current list, so an empty list gives zero rows and
        // getView is never called.
        return mList.size();
    }

    @Override
    public FollowListBean.FollowListDetail.FollowList getItem(int i) {
        return mList.get(i);
    }

    /**
     * Replaces the list reference and triggers a full rebind of the visible rows; the adapter
     * keeps no copy.
     */
    public void update(List<FollowListBean.FollowListDetail.FollowList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row identity is carried by the activity id passed to the
        // listeners, not by this value.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FollowListViewHolder holder;

        // A fresh view gets its holder from the constructor, which stores itself as the tag, so
        // the getTag read below works for both new and recycled views.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_follow_list, null);
            holder = new FollowListViewHolder(view);
        }

        holder = (FollowListViewHolder) view.getTag();

        final FollowListViewHolder fHolder = holder;

        fHolder.titleText.setText(mList.get(position).title);
        fHolder.timeText.setText(mList.get(position).actTime);
        fHolder.remarkText.setText(mList.get(position).remark);
        fHolder.staffText.setText(mList.get(position).staff);

        // Visibility is set in both branches because a recycled row may still carry the state of
        // the record it showed before.
        if (TextUtils.isEmpty(mList.get(position).remark)) {
            fHolder.remarkText.setVisibility(View.GONE);
        } else {
            fHolder.remarkText.setVisibility(View.VISIBLE);
        }

        // contacts must be non-null; only its name decides whether the follower line is shown, and
        // the localized prefix is prepended to it.
        if (TextUtils.isEmpty(mList.get(position).contacts.name)) {
            fHolder.followerText.setVisibility(View.GONE);
        } else {
            fHolder.followerText.setText(mContext.getResources().getString(R.string.follow_contacts_xml)
                    + mList.get(position).contacts.name);
            fHolder.followerText.setVisibility(View.VISIBLE);
        }

        // isHadLike == 1 means the current user already liked the record, so the popup offers
        // cancel; any other value offers the like label.
        if (mList.get(position).isHadLike == 1) {
            fHolder.popZanText.setText(mContext.getResources().getString(R.string.cancle));
        } else {
            fHolder.popZanText.setText(mContext.getResources().getString(R.string.zan));
        }
        //点赞和回复都没有时隐藏点赞回复布局
        if ((mList.get(position).likeList.size() <= 0) && (mList.get(position).replyList.size() <= 0)) {
            // Hiding the outer layout is enough here; the inner like and reply views are not
            // touched until a record with content is bound.
            fHolder.zanReplyLayout.setVisibility(View.GONE);
        } else {
            //有点赞
            if (mList.get(position).likeList.size() > 0) {
                StringBuilder builder = new StringBuilder();

                // Builds the publisher names separated by a full-width comma, with none after the
                // last; for example A, B, C gives "A，B，C".
                for (int j = 0; j < mList.get(position).likeList.size(); j++) {
                    if (j == mList.get(position).likeList.size() - 1) {
                        builder.append(mList.get(position).likeList.get(j).publisher);
                    } else {
                        builder.append(mList.get(position).likeList.get(j).publisher + "，");
                    }
                }

                // The two_space prefix leaves room in front of the names; the span over index 0 to
                // 1 swaps its first character for the like icon.
                SpannableString string = new SpannableString(mContext.getResources().getString(R.string.two_space) + builder.toString());
                ImageSpan imageSpan = new ImageSpan(mContext, R.mipmap.zan);
                string.setSpan(imageSpan, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                fHolder.zanText.setText(string);
                fHolder.zanText.setVisibility(View.VISIBLE);

            } else {
                fHolder.zanText.setVisibility(View.GONE);
            }
            //有回复
            if (mList.get(position).replyList.size() > 0) {
                fHolder.replyListLayout.removeAllViews();//先清空，再复用。
                // One TextView is built per reply and added in list order, so child k of
                // replyListLayout corresponds to replyList entry k.
                for (int k = 0; k < mList.get(position).replyList.size(); k++) {
                    TextView textView = new TextView(mContext);
                    textView.setTextColor(mContext.getResources().getColor(R.color.item_left));
                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setTextSize(12);
                    textView.setLineSpacing(0f, 1.1f);
                    textView.setId(k + 10);
                    textView.setBackgroundResource(R.drawable.reply_item_bg);
                    //单独回复
                    if (TextUtils.isEmpty(mList.get(position).replyList.get(k).replyToName)) {
                        // A plain reply reads "publisher：content", with only the publisher
                        // characters coloured.
                        String middle = mList.get(position).replyList.get(k).publisher + "："
                                + mList.get(position).replyList.get(k).content;
                        SpannableString string1 = new SpannableString(middle);
                        ForegroundColorSpan spanFirst = new ForegroundColorSpan(mContext.getResources().getColor(R.color.login_button_color));
                        string1.setSpan(spanFirst, 0, mList.get(position).replyList.get(k).publisher.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(string1);

                    } else {//回复某个人
                        // A targeted reply reads publisher, the reply string, replyToName, "：" and
                        // the content, concatenated.
                        String middle = mList.get(position).replyList.get(k).publisher
                                + mContext.getResources().getString(R.string.reply)
                                + mList.get(position).replyList.get(k).replyToName
                                + "："
                                + mList.get(position).replyList.get(k).content;
                        SpannableString string = new SpannableString(middle);
                        ForegroundColorSpan spanFirst = new ForegroundColorSpan(mContext.getResources().getColor(R.color.login_button_color));
                        string.setSpan(spanFirst, 0, mList.get(position).replyList.get(k).publisher.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan spanReply = new ForegroundColorSpan(mContext.getResources().getColor(R.color.login_button_color));
                        // This span begins two characters after the publisher, so it lines up with
                        // replyToName only when the reply string is exactly two characters long;
                        // for publisher "Li" it covers indices 4 to 4 plus the name length.
                        string.setSpan(spanReply, mList.get(position).replyList.get(k).publisher.length() + 2,
                                mList.get(position).replyList.get(k).publisher.length() + 2
                                        + mList.get(position).replyList.get(k).replyToName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(string);
                    }
                    fHolder.replyListLayout.addView(textView);
                }
                fHolder.replyListLayout.setVisibility(View.VISIBLE);
            } else {
                fHolder.replyListLayout.setVisibility(View.GONE);
            }
            // Shown because at least one of likes or replies is non-empty in this branch.
            fHolder.zanReplyLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on each bind because they capture this call's position;
        // popLayout goes to the host as the view the popup acts on.
        fHolder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemReplyListener.onItemReplyClick(position, mList.get(position).id, fHolder.popLayout);
            }
        });

        fHolder.popZanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current like state as status so the host can decide between liking and
                // cancelling.
                onZanListener.onZanClick(mList.get(position).isHadLike, mList.get(position).id, fHolder.popLayout);
            }
        });

        fHolder.popReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReplyListener.onReplyClick(mList.get(position).id, fHolder.popLayout);
            }
        });

        // getChildAt(i) depends on the children added above for this same record; when replyList
        // is empty the loop does not run, so the cleared or stale children are never reached.
        for (int i = 0; i < mList.get(position).replyList.size(); i++) {
            final int index = i;
            fHolder.replyListLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Argument order: isOwner is passed as status, publisherID as replyTo, the
                    // reply's id as replyId, and publisher as replyToName.
                    onReplySomeoneListener.onReplySomeoneClick(mList.get(position).id,
                            mList.get(position).replyList.get(index).isOwner,
                            mList.get(position).replyList.get(index).publisherID,
                            mList.get(position).replyList.get(index).id,
                            mList.get(position).replyList.get(index).publisher);
                }
            });
        }

        fHolder.followerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the contact's id; the view is only visible when the contact has a name.
                onFollowerListener.onFollowerClick(mList.get(position).contacts.id);
            }
        });

        // The first row gets the blue dot and all later rows the gray one.
        if (position == 0) {
            fHolder.pointView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_point));
        } else {
            fHolder.pointView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_point));
        }

        return view;
    }

    public class FollowListViewHolder {
        @ViewInject(R.id.baf_item_point)
        private View pointView;

        @ViewInject(R.id.baf_item_titile)
        private TextView titleText;

        @ViewInject(R.id.baf_item_pop)
        private LinearLayout popLayout;

        @ViewInject(R.id.baf_item_reply)
        private ImageView replyIcon;

        @ViewInject(R.id.pop_reply_ll)
        private LinearLayout popReplyLayout;

        @ViewInject(R.id.zan_reply)
        private LinearLayout zanReplyLayout;

        @ViewInject(R.id.baf_item_remark)
        private TextView remarkText;

        @ViewInject(R.id.baf_item_follower)
        private TextView followerText;

        @ViewInject(R.id.baf_item_name)
        private TextView staffText;

        @ViewInject(R.id.baf_item_time)
        private TextView timeText;

        @ViewInject(R.id.baf_item_zaner)
        private TextView zanText;

        @ViewInject(R.id.baf_item_reply_ll)
        private LinearLayout replyListLayout;

        @ViewInject(R.id.pop_zan_tv)
        private TextView popZanText;

        @ViewInject(R.id.pop_zan_ll)
        private LinearLayout popZanLayout;

        /**
         * Sets itself as the tag before injection, which is what getView's getTag cast relies on.
         */
        public FollowListViewHolder(View view) {
            view.setTag(this);
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Gives the row position, the activity id and the popup layout.
     */
    public interface onItemReplyListener {
        void onItemReplyClick(int position, int actID, View view);
    }

    public void setOnItemReplyClickListener(onItemReplyListener listener) {
        mOnItemReplyListener = listener;
    }

    public interface onFollowerListener {
        void onFollowerClick(int contactsID);
    }

    public void setOnFollowerClickListener(onFollowerListener listener) {
        onFollowerListener = listener;
    }

    public interface onZanListener {
        void onZanClick(int status, int actID, View view);
    }

    public void setOnZanClickListener(onZanListener listener) {
        onZanListener = listener;
    }

    public interface onReplyListener {
        void onReplyClick(int actID, View view);
    }

    public void setOnReplyClickListener(onReplyListener listener) {
        onReplyListener = listener;
    }

    /**
     * The order is the activity id, the reply's isOwner as status, its publisherID as replyTo, its
     * own id as replyId, then the publisher name.
     */
    public interface onReplySomeoneListener {
        void onReplySomeoneClick(int actID, int status, int replyTo, int replyId, String replyToName);
    }

    public void setOnReplySomeoneClickListener(onReplySomeoneListener listener) {
        onReplySomeoneListener = listener;
    }

}
