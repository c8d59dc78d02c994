/*
 * Shows a list of share formats (text, image and an optional video) and tells Listener which one
 * was tapped. The three labels are resolved once, at construction. showVideoOption must be called
 * before show, because createItems reads the flag when show runs. The click handler matches the
 * tapped label's text rather than its position.
 */
package com.zalrazo.ui.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.zalrazo.R;

import java.util.ArrayList;
import java.util.List;

public class ShareQuakeDialog {

    private final Context context;
    private final String shareText;
    private final String shareImage;
    private final String shareVideo;
    /**
     * Defaults to false, so the video row is left out until showVideoOption(true) is called.
     */
    private boolean showVideoOption;

    public ShareQuakeDialog(Context context) {
        this.context = context;
        shareText = context.getString(R.string.share_text);
        shareImage = context.getString(R.string.share_image);
        shareVideo = context.getString(R.string.share_video);
    }

    public AlertDialog show(Listener listener) {
        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        final List<String> items = createItems();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_item);
        adapter.addAll(items);

        b.setAdapter(adapter, (dialog, which) -> {
            String item = items.get(which);
            // Comparing labels instead of indices keeps the mapping correct whether or not the
            // video row was appended.
            if (shareText.equals(item)) {
                listener.onTextSelected();
            } else if (shareImage.equals(item)) {
                listener.onImageSelected();
            } else if (shareVideo.equals(item)) {
                listener.onVideoSelected();
            }
        });
        return b.show();
    }

    public void showVideoOption(boolean show) {
        this.showVideoOption = show;
    }

    private List<String> createItems() {
        final List<String> items = new ArrayList<>();
        items.add(shareText);
        items.add(shareImage);
        if (showVideoOption) {
            items.add(shareVideo);
        }
        return items;
    }

    public interface Listener {

        void onTextSelected();

        void onImageSelected();

        void onVideoSelected();

    }

}
