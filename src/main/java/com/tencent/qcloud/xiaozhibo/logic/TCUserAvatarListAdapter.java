/*
 * Backs a RecyclerView of viewer avatars with a caller-supplied LinkedList of TCSimpleUserInfo,
 * shared by reference. Adding skips any entry with an empty user id, the id given as pushuerId, or
 * an id already in the list, so each user appears once; removal is by user id. Each bound row
 * shows the head and star pictures from their URLs or from fixed drawables. Avatar taps go to the
 * OnClickTCSimpleUserInfo listener.
 */
package com.tencent.qcloud.xiaozhibo.logic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.live.heardermessage.R;
import com.tencent.qcloud.xiaozhibo.base.TCUtils;

import java.util.LinkedList;

public class TCUserAvatarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context mContext;
	private String mPushuerId;
	LinkedList<TCSimpleUserInfo> mUserAvatarList;
	private OnClickTCSimpleUserInfo onListener;

	public TCUserAvatarListAdapter(Context context, String pushuerId, LinkedList<TCSimpleUserInfo> userAvatarList, OnClickTCSimpleUserInfo onListener) {
		mContext = context;
		mPushuerId = pushuerId;
		mUserAvatarList = userAvatarList;
		this.onListener = onListener;
	}

	public boolean addItem(TCSimpleUserInfo userInfo) {
		// Returns true and notifies only when the user was added; a rejected user leaves the list
		// and views untouched.
		if( TextUtils.isEmpty(userInfo.userid)==false && userInfo.userid.equals(mPushuerId)==false) {
			boolean flag = false;
			// Linear scan by userid. Entries already in the list must have a non-null userid,
			// since equals is called on each of them.
			for(TCSimpleUserInfo me: mUserAvatarList) {
				if( me.userid.equals(userInfo.userid) ) {
					flag = true;
					break;
				}
			}
			if( flag == false ) {
				mUserAvatarList.addLast(userInfo);
				notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	public boolean addItemList(LinkedList<TCSimpleUserInfo> userAvatarList) {
		for(TCSimpleUserInfo ui : userAvatarList)
        {
            // Same filter as addItem, applied per entry. Repeats inside the incoming list are also
            // caught, because earlier ones are already appended when later ones are checked.
            // Returns true and notifies once even if nothing was added.
            if( TextUtils.isEmpty(ui.userid)==false && ui.userid.equals(mPushuerId)==false) {
                boolean flag = false;
                for(TCSimpleUserInfo me: mUserAvatarList) {
                    if( me.userid.equals(ui.userid) ) {
                        flag = true;
                        break;
                    }
                }
                if( flag == false ) {
                    mUserAvatarList.addLast(ui);
                }
            }
        }
        notifyDataSetChanged();
		return true;
	}

	public void clearItem() {
		mUserAvatarList.clear();
		notifyDataSetChanged();
	}

	public boolean removeItem(String userid) {
		TCSimpleUserInfo tempUserInfo = null;
		// Scans the whole list and keeps the last match. When entries come only through addItem
		// and addItemList there is at most one. No match returns false without a notify.
		for(TCSimpleUserInfo tc : mUserAvatarList) {
			if(tc.userid.equals(userid)) {
				tempUserInfo = tc;
			}
		}
		if( tempUserInfo != null ) {
			mUserAvatarList.remove(tempUserInfo);
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.mo_live_item_user_avatar, parent, false);
		final AvatarViewHolder avatarViewHolder = new AvatarViewHolder(view);
		avatarViewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up at click time, because holders are reused for other positions. A tap
				// after a change and before the next layout has no position and is ignored.
				if (avatarViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
					return;
				}
				TCSimpleUserInfo userInfo = mUserAvatarList.get(avatarViewHolder.getAdapterPosition());
				if (null != onListener) {
					onListener.clickUserInfo(userInfo);
				}
			}
		});
		return avatarViewHolder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		TCSimpleUserInfo info = mUserAvatarList.get(position);


		// An empty head picture URL sets the default face directly; otherwise the URL is loaded,
		// with that face's resource id also passed.
		if(TextUtils.isEmpty(info.getHeadpic()) ) {
			((AvatarViewHolder)viewHolder).ivAvatar.setImageResource(R.drawable.live_head_message_defaule_face);
		} else {
			TCUtils.showPicWithUrl(mContext, ((AvatarViewHolder)viewHolder).ivAvatar, info.getHeadpic(), R.drawable.live_head_message_defaule_face);//显示用户头像
		}

		// Sets the transparent image rather than leaving the view alone, so a reused holder drops
		// the star of the user it showed before.
		if(TextUtils.isEmpty(info.getStarpic()) ) {
			((AvatarViewHolder)viewHolder).ivStar.setImageResource(R.drawable.icon_live_transparent_png);
		} else {
			TCUtils.showPicWithUrl(mContext, ((AvatarViewHolder)viewHolder).ivStar, info.getStarpic(), R.drawable.icon_live_toolbar_send_star);
		}
	}

	@Override
	public int getItemCount() {
		return null != mUserAvatarList ? mUserAvatarList.size() : 0;
	}

	private class AvatarViewHolder extends RecyclerView.ViewHolder {
		ImageView ivAvatar;
		ImageView ivStar;

		public AvatarViewHolder(View view) {
			super(view);
			ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			ivStar = (ImageView) view.findViewById(R.id.iv_star);
		}
	}

	public interface OnClickTCSimpleUserInfo {
		void clickUserInfo(TCSimpleUserInfo userInfo);
	}

}
