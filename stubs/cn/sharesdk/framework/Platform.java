// A stand-in for ShareSDK's Platform (social sharing service), written for this project: it knows
// whether the platform's client app is installed; a share reports an error, as the sharing
// service is not there.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private PlatformActionListener listener;

	protected Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
	}

	/** True when the platform's client app is installed. */
	public boolean isClientValid() {
		if (context == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Reports onError to the listener on the main thread: the sharing service is not there. */
	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_SHARE, new Exception("ShareSDK not available"));
			}
		});
	}

	@Override
	public String toString() {
		return name;
	}

	public static class ShareParams {

		public String text;
		public String title;
		public String url;
		public String imageUrl;
		public String siteUrl;
		public int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
