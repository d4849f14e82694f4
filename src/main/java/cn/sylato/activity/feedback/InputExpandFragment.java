/*
 * Lets the user pick a picture or video from the album, or take a photo, and turns either into a
 * file in the app's cache. The album result goes to sendPicked, which checks the MIME type and
 * streams the content into the file. The camera result goes to sendPhoto, which writes the preview
 * bitmap as a JPEG. Both end in send, which passes the file's path to the host FeedbackActivity.
 */
package cn.sylato.activity.feedback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.sylato.my.R;

/**
 * The panel under the chat's input: send a picture or video from the album, or a photo taken with
 * the camera. The pick is copied into the app's cache and handed to the chat to send.
 */
public class InputExpandFragment extends Fragment {
    private static final String TAG = "InputExpandFragment";

    /**
     * The launchers are registered while the fragment is being constructed, because the activity
     * result API needs registration before the fragment is created.
     */
    private final ActivityResultLauncher<String> albumLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::sendPicked);
    private final ActivityResultLauncher<Void> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::sendPhoto);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_expand, container, false);
        // Asks for any type so the chooser lists both pictures and videos; sendPicked then drops
        // anything that is neither.
        view.findViewById(R.id.ll_expand_album).setOnClickListener(v -> albumLauncher.launch("*/*"));
        // TakePicturePreview takes no input, hence null, and returns a small bitmap rather than a
        // full-size file.
        view.findViewById(R.id.ll_expand_camera).setOnClickListener(v -> cameraLauncher.launch(null));
        return view;
    }

    private void sendPicked(Uri uri) {
        // A null uri means the user backed out of the picker; a detached fragment has no context
        // to copy with.
        if (uri == null || getActivity() == null) return;
        String type = requireContext().getContentResolver().getType(uri);
        // A type the resolver can't tell (null) is let through and saved as a picture.
        if (type != null && !(type.startsWith("image/") || type.startsWith("video/"))) {
            LogUtils.eTag(TAG, "picked file is not a picture or video: " + type);
            return;
        }
        // Only the suffix follows the type, and the bytes are copied unchanged: for example
        // video/3gpp gives .mp4 and image/png gives .jpg.
        String suffix = type != null && type.startsWith("video") ? ".mp4" : ".jpg";
        File file = cacheFile(suffix);
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null; the cache file is then left empty and nothing is
            // sent.
            if (in == null) return;
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtils.eTag(TAG, "copy picked file failed: " + e.getMessage());
            // When the copy fails nothing is sent.
            return;
        }
        send(file);
    }

    private void sendPhoto(Bitmap bitmap) {
        if (bitmap == null || getActivity() == null) return;
        File file = cacheFile(".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The photo is always stored as a JPEG at quality 90, so the file matches its .jpg
            // suffix.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtils.eTag(TAG, "save photo failed: " + e.getMessage());
            return;
        }
        send(file);
    }

    private File cacheFile(String suffix) {
        // The name comes from the current time in milliseconds plus the suffix, as in
        // chat_<millis>.mp4.
        return new File(requireContext().getCacheDir(), "chat_" + System.currentTimeMillis() + suffix);
    }

    private void send(File file) {
        // Only a FeedbackActivity host receives the path; under any other host the cached file is
        // kept but not sent.
        if (getActivity() instanceof FeedbackActivity) {
            ((FeedbackActivity) getActivity()).updateFile(file.getAbsolutePath());
        }
    }
}
