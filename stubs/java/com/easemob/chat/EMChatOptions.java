// Stand-in for the chat cloud SDK's options, written for this project: it keeps the settings the app makes.
package com.easemob.chat;

/**
 * Setters only store their values here, whereas the SDK applies them to notifications, contacts
 * and audio.
 */
public class EMChatOptions {
	boolean useRoster;
	boolean acceptInvitationAlways = true;
	boolean notifyBySoundAndVibrate = true;
	boolean noticeBySound = true;
	boolean noticedByVibrate = true;
	boolean useSpeaker = true;
	OnNotificationClickListener notificationClickListener;
	OnMessageNotifyListener notifyListener;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public void setAcceptInvitationAlways(boolean value) {
		this.acceptInvitationAlways = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		this.notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		this.noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		this.noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		this.useSpeaker = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.notificationClickListener = listener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}
}
