// Stand-in for the VK SDK 1.x share dialog (a sign-in service, not rebuilt): it shows the text,
// the link and the attached image, and its post and cancel buttons tell the listener; no post
// is sent anywhere.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {
	public interface VKShareDialogListener {
		void onVkShareComplete(int postId);

		void onVkShareCancel();
	}

	private static int posts;
	private VKUploadImage[] images;
	private CharSequence text;
	private String linkTitle;
	private String link;
	private VKShareDialogListener listener;

	public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
		this.images = images;
		return this;
	}

	public VKShareDialog setText(CharSequence text) {
		this.text = text;
		return this;
	}

	public VKShareDialog setAttachmentLink(String linkTitle, String link) {
		this.linkTitle = linkTitle;
		this.link = link;
		return this;
	}

	public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(text + "\n\n" + linkTitle + "\n" + link)
				.setPositiveButton("Post", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The post id is a static count of Post presses across all dialogs,
						// starting at 1, unlike the VK SDK, whose dialog reports the id of the
						// wall post it created.
						if (listener != null) listener.onVkShareComplete(++posts);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) listener.onVkShareCancel();
					}
				});
		if (images != null && images.length > 0) {
			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(images[0].image);
			builder.setView(image);
		}
		return builder.create();
	}
}
