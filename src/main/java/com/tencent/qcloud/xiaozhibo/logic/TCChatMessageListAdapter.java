/*
 * Backs the chat message RecyclerView with a caller-supplied LinkedList of TCChatEntity. addItem
 * trims the oldest 100 entries once 1000 are held, addItemList appends a batch, and each change
 * calls notifyDataSetChanged. Binding builds one styled string per row from three parts: an
 * optional three-character placeholder over a rank image, the sender name with a colon, then the
 * text. Its colors come from the entity or from fallbacks. Binding also sets the static
 * showPosition flag that the chat layout manager reads for scroll speed. Taps on a row's text go
 * to the OnClickTCSimpleMessage listener.
 */
package com.tencent.qcloud.xiaozhibo.logic;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.live.heardermessage.R;
import com.tencent.qcloud.xiaozhibo.base.TCConstants;
import com.tencent.qcloud.xiaozhibo.base.TCUtils;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.LinkedList;

public class TCChatMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    private OnClickTCSimpleMessage onListener;
    /**
     * 消息列表
     */
    private LinkedList<TCChatEntity> myArray = new LinkedList<>();


    /**
     * Keeps the caller's list itself, so add and clear change that list. Changes the caller makes
     * outside these methods also need a notify call to show.
     */
    public TCChatMessageListAdapter(Context context, LinkedList<TCChatEntity> chatEntityList, OnClickTCSimpleMessage onListener) {
        mContext = context;
        myArray = chatEntityList;
        this.onListener = onListener;
    }

    /**
     * 增加列表的数据
     *
     * @param data 增加的数据实体
     * @return
     */
    public boolean addItem(TCChatEntity data) {
        // 超过上限时移除最早的100条
        if (this.getItemCount()>999) {
            // Reached only with 1000 or more entries, so 100 removals never empty the list: 1000
            // entries drop to 900 and the new one makes 901.
            for (int i = 0; i < 100; i++) {
                myArray.removeFirst();
            }
            this.getItemCount();
        }
        myArray.addLast(data);
        notifyDataSetChanged();
        return true;
    }

    /**
     * 增加列表的数据
     *
     * @param mArrayListChatEntity 增加的数据实体
     * @return
     */
    public boolean addItemList(LinkedList<TCChatEntity> mArrayListChatEntity) {
        // Appends every entry without the trimming addItem does, and notifies once for the batch.
        myArray.addAll(mArrayListChatEntity);
        notifyDataSetChanged();
        return true;
    }

    /**
     * 清除列表数据
     */
    public void clearItem() {
        myArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Static, so it is shared by every adapter instance and read by the chat layout manager's
     * scroller. It reflects the most recently bound row.
     */
    public static boolean showPosition = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mo_live_listview_msg_item, parent, false);
        final AvatarViewHolder avatarViewHolder = new AvatarViewHolder(view);
        avatarViewHolder.sendContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time, because holders are reused for other positions. A tap
                // after a change and before the next layout has no position and is ignored.
                if (avatarViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                TCChatEntity mTCChatEntity = myArray.get(avatarViewHolder.getAdapterPosition());
                if (null != onListener) {
                    onListener.clickMessage(mTCChatEntity);
                }
            }
        });
        return avatarViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // With 200 entries, binding position 120 leaves 80 after it and sets the flag false, so
        // the next smooth scroll uses 0.01/density. Binding position 160 leaves 40 and sets it
        // true.
        if(getItemCount()-position>50)
        {
            showPosition = false;
        }else{
            showPosition = true;
        }
        TCChatEntity entity = myArray.get(position);
        String def = "rank_";

        String message = "";
        // Ranks 1 to 128 show the rank image and reserve room for it in the text. Any other value
        // hides the image, so a reused holder does not keep one.
        if(entity.getStartnum()>0 && entity.getStartnum()<=128) {
            ((AvatarViewHolder) viewHolder).sendStart.setVisibility(View.VISIBLE);
            message = "首缩进" + entity.getSenderName() + ":";
            // The drawable is found by name, rank_ followed by the number, e.g. rank_5.
            // showPosition gets no URL, only that resource id.
            TCUtils.showPicWithUrl(mContext, ((AvatarViewHolder) viewHolder).sendStart, null, UZResourcesIDFinder.getResDrawableID(def+entity.getStartnum()));
        }else{
            message = entity.getSenderName() + ":";
            ((AvatarViewHolder) viewHolder).sendStart.setVisibility(View.GONE);
        }

        // message holds the prefix and the sender name with its colon, so spans over 0 to
        // message.length() style only that part.
        SpannableStringBuilder builder = new SpannableStringBuilder(message + entity.getContext());
        // Entries of any non-text type get a bold italic name and a single color for the whole
        // TextView rather than a span.
        if (entity.getType() != TCConstants.TEXT_TYPE) {
            StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
            builder.setSpan(span, 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only values starting with "#" that it can read reach Color.parseColor. Anything else
            // takes the resource color.
            if(TextUtils.isEmpty(entity.getMessageColor()) == false && entity.getMessageColor().startsWith("#") == true && TCUtils.isColor(entity.getMessageColor())) {

                (((AvatarViewHolder) viewHolder).sendContext).setTextColor(Color.parseColor(entity.getMessageColor()));
            } else {
                (((AvatarViewHolder) viewHolder).sendContext).setTextColor(mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName1));
            }
        } else {
            // Text entries color the name part by span. They use the entity's name color if it
            // starts with # and TCUtils.isColor accepts it; otherwise the color is picked from the
            // name.
            if(TextUtils.isEmpty(entity.getSendNameColor()) == false && entity.getSendNameColor().startsWith("#") == true && TCUtils.isColor(entity.getSendNameColor())) {
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(entity.getSendNameColor()));
                builder.setSpan(redSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }else{
                // Without an explicit name color it can read, the color is derived from the sender
                // name.
                ForegroundColorSpan redSpan = new ForegroundColorSpan(calcNameColor(entity.getSenderName()));
                builder.setSpan(redSpan, 0, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // This TextView color shows on the message part, because the span above overrides it
            // for the name.
            if(TextUtils.isEmpty(entity.getMessageColor()) == false && entity.getMessageColor().startsWith("#") == true && TCUtils.isColor(entity.getMessageColor())) {
                (((AvatarViewHolder) viewHolder).sendContext).setTextColor(Color.parseColor(entity.getMessageColor()));
            } else {
                (((AvatarViewHolder) viewHolder).sendContext).setTextColor(mContext.getResources().getColor(R.color.mo_heardermessage_colorTextWhite));
            }
        }

        // 缩进占位文字设为透明
        if(entity.getStartnum()>0 && entity.getStartnum()<=128)
        {
            // Makes the three placeholder characters invisible, so only the rank image shows in
            // the room they take. The range 3 matches that prefix's length.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.TRANSPARENT);
            builder.setSpan(redSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        (((AvatarViewHolder) viewHolder).sendContext).setText(builder);
    }

    @Override
    public int getItemCount() {
        return null != myArray ? myArray.size() : 0;
    }

    private class AvatarViewHolder extends RecyclerView.ViewHolder {
        TextView sendContext;
        ImageView sendStart;

        public AvatarViewHolder(View view) {
            super(view);
            sendStart = (ImageView) view.findViewById(R.id.sendStart);
            sendContext = (TextView) view.findViewById(R.id.sendcontext);
        }
    }

    public interface OnClickTCSimpleMessage {
        void clickMessage(TCChatEntity tcChatEntity);
    }

    //发送者颜色
    private int calcNameColor(String sender) {
        // A null name gives 0, a fully transparent color int.
        if (sender == null) return 0;
        byte[] strs = sender.getBytes();
        byte hash = 0;
        //strs异或hash
        for (int i = 0; i < strs.length; i++) hash ^= strs[i];
        // XOR of all bytes keeps 8 bits, and the low 3 select one of eight colors. For "ab", 0x61
        // XOR 0x62 is 0x03, giving colorSendName3. The same name always maps to the same color.
        int value = hash & 0x07; //mod 8

        switch (value) {
            case 0:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName);
            case 1:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName1);
            case 2:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName2);
            case 3:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName3);
            case 4:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName4);
            case 5:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName5);
            case 6:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName6);
            case 7:
                return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName7);
        }
        return mContext.getResources().getColor(R.color.mo_heardermessage_colorSendName);
    }
}
