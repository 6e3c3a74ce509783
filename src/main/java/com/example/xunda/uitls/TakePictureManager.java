/*
 * Runs one photo request at a time: start checks permissions, then calls launch or asks for them,
 * and the forwarded onRequestPermissionsResult calls launch or failed. launch fires the camera or
 * album intent, and the forwarded attachToActivityForResult validates the file, compresses it and
 * calls successful. pendingCode and outFile carry state between these steps, so a second start
 * before the first result overwrites it.
 */
package com.example.xunda.uitls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.xunda.R;
import com.example.xunda.activity.SelectPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照（存进 generateFile() 目录）或从相册 SelectPhotoActivity 选 generateFile() 目录里的照片：压缩为 JPEG，以 file:// Uri 交给回调。
 * 调用方须把 onActivityResult 与 onRequestPermissionsResult 转发过来。
 * 拍照的 EXTRA_OUTPUT 是 FileProvider 的 content Uri，对应 generateFile() 目录下同名文件。
 * showSlots、choose（delete、take）：页面上照片格的显示与点击（删除已有照片，或拍照、从相册选一张加上）。
 */
public class TakePictureManager {

    // 支持库的 Fragment 只允许低 8 位的权限请求码
    private static final int CODE_CAMERA = 101;
    private static final int CODE_ALBUM = 102;
    /**
     * One code serves both flows' permission requests; pendingCode decides which flow launches
     * once granted.
     */
    private static final int CODE_PERMISSION = 103;
    private static final int MAX_SIZE = 1280;
    private static final int[] SLOTS = {R.id.iv_camera_one, R.id.iv_camera_two, R.id.iv_camera_three};

    /**
     * Exactly one of activity and fragment is set, by the constructor used; getContext, permission
     * requests and launches use whichever is non-null.
     */
    private Activity activity;
    private Fragment fragment;
    private takePictureCallBackListener listener;
    /**
     * CODE_CAMERA or CODE_ALBUM from the last start, used by launch and as its request code.
     */
    private int pendingCode;
    /**
     * Null until the first launch; then the camera target, or for the album the returned path, and
     * the file the listener receives.
     */
    private File outFile;

    public TakePictureManager(Activity activity) {
        this.activity = activity;
    }

    public TakePictureManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public interface takePictureCallBackListener {
        void successful(boolean isCompress, File outFile, Uri uri);

        void failed(int errorCode, List<String> deniedPermissions);
    }

    public void setTakePictureCallBackListener(takePictureCallBackListener listener) {
        this.listener = listener;
    }

    /**
     * 照片目录（外部存储 xunda/images），无法创建时为 null
     */
    public static String generateFile(Context context) {
        // Uses the external storage root; an existing directory is reused, otherwise mkdirs must
        // succeed.
        File dir = new File(Environment.getExternalStorageDirectory(), "xunda/images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getPath();
    }

    public void startTakeWayByCarema() {
        start(CODE_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void startTakeWayByAlbum() {
        start(CODE_ALBUM, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Context getContext() {
        return activity != null ? activity : fragment.getActivity();
    }

    private void start(int code, String... permissions) {
        pendingCode = code;
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            launch();
        } else if (activity != null) {
            // Going through the Activity or the Fragment decides whose onRequestPermissionsResult
            // gets the answer, which that caller must forward here.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), CODE_PERMISSION);
        } else {
            fragment.requestPermissions(denied.toArray(new String[0]), CODE_PERMISSION);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != CODE_PERMISSION) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            launch();
        } else if (listener != null) {
            listener.failed(0, denied);
        }
    }

    private void launch() {
        String dir = generateFile(getContext());
        if (dir == null) {
            if (listener != null) {
                listener.failed(1, new ArrayList<String>());
            }
            return;
        }
        // Name made of IMG_, the current milliseconds and .jpg; the album flow later replaces this
        // file with the selected path.
        outFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent;
        if (pendingCode == CODE_CAMERA) {
            // The authority is the package name plus ".fileprovider", which must match a provider
            // declared by the app; the camera writes through the granted Uri.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", outFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // SelectPhotoActivity returns the chosen path in the "data" extra.
            intent = new Intent(getContext(), SelectPhotoActivity.class);
        }
        if (activity != null) {
            // pendingCode doubles as the request code so attachToActivityForResult can tell the
            // flows apart.
            activity.startActivityForResult(intent, pendingCode);
        } else {
            fragment.startActivityForResult(intent, pendingCode);
        }
    }

    /**
     * view 里的三个照片格显示 photos：已有照片依次显示，后面留一个空位，其余不显示；点击交给 choose
     */
    public void showSlots(final View view, final List<String> photos) {
        for (int i = 0; i < SLOTS.length; i++) {
            final int slot = i;
            ImageView iv = (ImageView) view.findViewById(SLOTS[i]);
            // Slot i shows when i <= photos.size(): with one photo, slot 0 shows it, slot 1 shows
            // the add icon and slot 2 is hidden; with three or more, the first three show photos.
            iv.setVisibility(i <= photos.size() ? View.VISIBLE : View.GONE);
            if (i < photos.size()) {
                // Skipping the memory cache makes a file rewritten under the same Uri decode again
                // instead of showing an older cached bitmap.
                Glide.with(getContext()).load(Uri.parse(photos.get(i))).skipMemoryCache(true).into(iv);
            } else {
                // Clearing cancels any earlier Glide load on this view, so it cannot later cover
                // the icon.
                Glide.clear(iv);
                iv.setImageResource(i == 0 ? R.mipmap.camera : R.mipmap.camera_add);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a change, showSlots runs again on the same view and list, rebinding
                    // every slot.
                    choose(photos, slot, new Runnable() {
                        @Override
                        public void run() {
                            showSlots(view, photos);
                        }
                    });
                }
            });
        }
    }

    /**
     * 点了第 slot 个照片格：已有照片则 delete，否则选择拍照或相册后 take
     */
    public void choose(final List<String> photos, final int slot, final Runnable changed) {
        // A filled slot offers deletion; an empty one offers the photoType items, whose index goes
        // to take.
        if (slot < photos.size()) {
            delete(photos, slot, changed);
            return;
        }
        new AlertDialog.Builder(getContext()).setItems(R.array.photoType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                take(which, photos, changed);
            }
        }).show();
    }

    /**
     * 询问后删去第 slot 张照片，删了就调 changed
     */
    public void delete(final List<String> photos, final int slot, final Runnable changed) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.Notes).setMessage(R.string.delete)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photos.remove(slot);
                        changed.run();
                    }
                })
                .setNegativeButton(R.string.cancle, null).show();
    }

    /**
     * which 为 0 拍照，否则从相册选；得到的照片加在 photos 后面并调 changed
     */
    public void take(int which, final List<String> photos, final Runnable changed) {
        // Replaces any listener set earlier; failures in this flow are ignored, leaving the slots
        // as they were.
        setTakePictureCallBackListener(new takePictureCallBackListener() {
            @Override
            public void successful(boolean isCompress, File file, Uri uri) {
                photos.add(uri.toString());
                changed.run();
            }

            @Override
            public void failed(int errorCode, List<String> deniedPermissions) {
            }
        });
        if (which == 0) {
            startTakeWayByCarema();
        } else {
            startTakeWayByAlbum();
        }
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // Returns early for other request codes, before any launch has set outFile, or when no
        // listener is set.
        if (requestCode != CODE_CAMERA && requestCode != CODE_ALBUM || outFile == null || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A cancel or any other non-OK result reports error 1.
            listener.failed(1, new ArrayList<String>());
            return;
        }
        // 相册返回所选照片的路径（data）；相机若没写 EXTRA_OUTPUT 而把图片放在 data 里，拷贝过来
        if (requestCode == CODE_ALBUM) {
            // Because outFile now points at the selected file, compress later rewrites that file
            // in place.
            outFile = new File(data.getStringExtra("data"));
        } else if (outFile.length() == 0 && data != null && data.getData() != null) {
            copy(data.getData(), outFile);
        }
        // An empty or missing file, including one deleted by a failed copy, ends in error 1.
        if (outFile.length() == 0) {
            listener.failed(1, new ArrayList<String>());
            return;
        }
        // compress runs first, so the listener receives the file already shrunk and rewritten.
        listener.successful(compress(outFile), outFile, Uri.fromFile(outFile));
    }

    private void copy(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting a partial copy makes the length check afterwards report failure.
            file.delete();
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * 缩到长边不超过 MAX_SIZE，按 JPEG 80% 质量写回原文件；解不出图片时保持原样并返回 false
     */
    private static boolean compress(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without loading pixels; on a decode
        // error they are -1, the loop stops at 1 and the full decode returns null.
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the long edge fits: 4000x3000 tries 1 (4000), 2 (2000),
        // then 4 (1000), decoding about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // The bitmap is fully in memory before the file is reopened, so the source can be
            // overwritten and its original bytes are replaced.
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
            bitmap.recycle();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
