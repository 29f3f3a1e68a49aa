// Stand-in for TedBottomPicker (served by no registry reachable here): only the members this app calls.
// A dialog lists the device's images (MediaStore, newest first); the one the user taps is handed to
// the listener as its content Uri.
package gun0912.tedbottompicker;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists device images by file name, newest first, in a plain AlertDialog and hands the tapped
 * one's content Uri to the builder's listener, where the real library shows a thumbnail bottom
 * sheet.
 */
public class TedBottomPicker extends DialogFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    private Builder builder;

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "TedBottomPicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
        if (builder == null) {
            return dialog.create();
        }
        final List<Uri> images = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = requireActivity().getContentResolver().query(collection,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        }
        dialog.setTitle(builder.title);
        if (images.isEmpty()) {
            dialog.setMessage("No images found");
        } else {
            dialog.setItems(names.toArray(new String[0]), (d, which) -> builder.listener.onImageSelected(images.get(which)));
        }
        return dialog.create();
    }

    public static class Builder {
        private final Context context;
        private OnImageSelectedListener listener;
        private String title = "Select Image";
        private int peekHeight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Stored but never read here; the real library sets the bottom sheet's peek height from
         * it.
         */
        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.builder = this;
            return picker;
        }
    }
}
