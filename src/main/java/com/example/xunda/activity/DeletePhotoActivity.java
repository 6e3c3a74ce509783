/*
 * Lets the user mark photos from the app's picture directory in a grid, and then either delete
 * them or copy them into a "safety" folder on external storage registered with the media store.
 * initUI lists the directory given by TakePictureManager.generateFile, oldest first, into a
 * DeletePhotoAdapter. Grid taps and the select-all title change that adapter's boolean selection
 * array, whose indices match its path list. The delete and save buttons act only when at least one
 * entry is marked, and each asks for confirmation in a dialog. Deletion rebuilds the grid from a
 * new directory listing, while saving runs on a worker thread and reports back through handler.
 */
package com.example.xunda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.adapter.DeletePhotoAdapter;
import com.example.xunda.uitls.Data;
import com.example.xunda.uitls.MultiTask;
import com.example.xunda.uitls.TakePictureManager;
import com.kongzue.dialog.v3.WaitDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DeletePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gv_photo;
    /**
     * Replaced by a new instance after each delete, so a reference taken before a delete still
     * points to the old list and selection.
     */
    private DeletePhotoAdapter deletePhotoAdapter;

    /**
     * Orders files oldest first by modification time. Two files with the same timestamp compare
     * as equal.
     */
    class FileComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
            if (file1.lastModified() < file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    //删除
    private void delete() {
        // Pairs each set flag with the path at the same index of the adapter list, then deletes
        // those paths one by one through deleteFile. The grid is not patched afterwards; it is
        // rebuilt from a new listing of the directory with a new adapter, and unlike initUI this
        // listing is not sorted. For example, if flags 0 and 2 are set in a list of four, paths 0
        // and 2 are removed and the grid then shows whatever files remain.
        List<String> temp1 = new ArrayList<>();
        boolean[] selectPhotoList = deletePhotoAdapter.getSelectPhoto();
        for (int i = 0; i < selectPhotoList.length; i++) {
            if (selectPhotoList[i]) {
                temp1.add(deletePhotoAdapter.list.get(i));
            }
        }

        Iterator<String> iterator = temp1.iterator();
        while (iterator.hasNext()) {
            String photo = iterator.next();
            if (!photo.isEmpty()) {
                File file = new File(photo);
                deleteFile(file);
                iterator.remove();
            }
        }
        ArrayList<String> temp = new ArrayList<>();
        // When generateFile returns null, the grid is left exactly as it was.
        if (TakePictureManager.generateFile(this) != null) {
            File[] sourceFile = new File(TakePictureManager.generateFile(this)).listFiles();
            if (sourceFile != null) {
                for (File file : sourceFile) {
                    temp.add(file.getPath());
                }
            }
            deletePhotoAdapter = new DeletePhotoAdapter(this, temp);
            gv_photo.setAdapter(deletePhotoAdapter);
            deletePhotoAdapter.notifyDataSetChanged();
        }
    }


    //递归删除文件
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
            file.delete();//如要保留文件夹，只删除文件，请注释这行
        } else if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Only the positive button deletes; the negative button just closes the dialog.
     */
    private void deletePhoto() {
        //删除确认
        AlertDialog.Builder builder = new AlertDialog.Builder(DeletePhotoActivity.this);
        builder.setMessage(getResources().getString(R.string.delete));
        builder.setTitle(R.string.Notes);
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
        //取消 不进行任何操作
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();//创建对话框
        alertDialog.show();//显示对话框
    }

    //将文件读取为byte[]
    private byte[] getImage(String photo) throws IOException {
        // Reads the whole file into memory in chunks of 2048 bytes. read returns how many bytes it
        // filled, so only those n bytes are written out, and -1 ends the loop. An IOException
        // propagates to the caller.
        InputStream is = new BufferedInputStream(new FileInputStream(photo));
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[2048];

        for (int n; (n = is.read(buffer)) != -1; ) {
            output.write(buffer, 0, n);
        }
        is.close();
        return output.toByteArray();
    }

    /**
     * Refills the adapter from the fixed path scanned by getPhotoFromLocalStorage. An empty or
     * null result leaves the current list untouched instead of clearing it.
     */
    private void initData() {
        getPhotoFromLocalStorage(this, new LookUpPhotosCallback() {
            @Override
            public void onSuccess(ArrayList<String> sourceList) {
                if (sourceList == null || sourceList.size() == 0) {
                    return;
                }
                deletePhotoAdapter.list.clear();
                deletePhotoAdapter.list.addAll(sourceList);
                deletePhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Receives the list of paths once the background listing in getPhotoFromLocalStorage has
     * finished.
     */
    public interface LookUpPhotosCallback {
        void onSuccess(ArrayList<String> sourceList);
    }

    /**
     * Created as a field while the activity is constructed, so it is bound to that thread's looper
     * and the save thread can post to it. Only message code 1 is handled, and it shows the "saved"
     * toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {//通过Handler来更新UI

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //提示保存成功
                Toast.makeText(DeletePhotoActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Lists a fixed directory in doInBackground and passes the unsorted paths to the callback in
     * onPostExecute. A missing or unreadable directory yields an empty list, because listFiles
     * returns null and the loop is skipped. A null callback is simply not called.
     */
    @SuppressLint("StaticFieldLeak")
    public void getPhotoFromLocalStorage(final Context context, final LookUpPhotosCallback completeCallback) {
        new MultiTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... aVoid) {
                ArrayList<String> filePathList = new ArrayList<>();
                String path = "/storage/emulated/0/xunda/images/";
                File[] sourceFile = new File(path).listFiles(); //返回此抽象路径名表示的目录中的文件和目录的列表
                if (sourceFile != null) {
                    for (File file : sourceFile) {
                        String filePath = file.getPath();
                        filePathList.add(filePath);
                    }
                }
                return filePathList;
            }

            @Override
            protected void onPostExecute(ArrayList<String> filePathList) {
                super.onPostExecute(filePathList);
                if (filePathList != null && completeCallback != null) {
                    completeCallback.onSuccess(filePathList);
                }
            }
        }.executeDependSDK();
    }

    /**
     * Sorting with FileComparator puts the oldest photo at position 0. The grid positions and
     * selection indices follow this order, and delete and saveFile rely on those indices to find
     * paths. If generateFile returns null, the grid starts empty.
     */
    private void initUI() {
        LinearLayout ll_title_go_back = (LinearLayout) findViewById(R.id.ll_title_go_back);
        ll_title_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_title_name.setText(R.string.delete_photo);
        tv_title_right.setText(R.string.select_all);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        Button btn_delete_confirm = (Button) findViewById(R.id.btn_delete_confirm);
        Button btn_delete_cancle = (Button) findViewById(R.id.btn_delete_cancle);
        Button btn_save_confirm = (Button) findViewById(R.id.btn_save_confirm);
        btn_delete_confirm.setOnClickListener(this);
        btn_delete_cancle.setOnClickListener(this);
        btn_save_confirm.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        ArrayList<String> source = new ArrayList<>();
        if (TakePictureManager.generateFile(this) != null) {
            File[] sourceFile = new File(TakePictureManager.generateFile(this)).listFiles(); //返回此抽象路径名表示的目录中的文件和目录的列表
            if (sourceFile != null) {
                List<File> fileList = new ArrayList<>();
                fileList.addAll(Arrays.asList(sourceFile));
                Collections.sort(fileList, new FileComparator());
                for (File file : fileList) {
                    String filePath = file.getPath();
                    source.add(filePath);
                }
            }
        }


        deletePhotoAdapter = new DeletePhotoAdapter(this, source);
        gv_photo.setAdapter(deletePhotoAdapter);
        gv_photo.setOnItemClickListener(this);
    }

    //保存
    private void saveFile() {
        // After confirmation, a worker thread walks the adapter list, reads each marked file as
        // bytes and hands them to saveImageToGallery. A file that cannot be read is logged and
        // skipped. The wait dialog is dismissed and the toast message is sent only at the last
        // index, so with three photos and only the first marked, both still happen after index 2
        // is checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(DeletePhotoActivity.this);
        builder.setMessage(getResources().getString(R.string.upload_photo));
        builder.setTitle(R.string.Notes);

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = Data.language.equals("chinese") ? "正在加载..." : "Loading...";
                WaitDialog.show(DeletePhotoActivity.this, title);
                new Thread(new Runnable() {  //子线程更新操作
                    @Override
                    public void run() {
                        List<String> sourceList = deletePhotoAdapter.list;
                        for (int i = 0; i < sourceList.size(); i++) {
                            // The selection array is fetched again on every pass, so it is indexed
                            // by the same i as sourceList.
                            boolean[] selectPhotoList = deletePhotoAdapter.getSelectPhoto();
                            if (selectPhotoList[i]) {
                                try {  //先保存图片到指定目录里面
                                    saveImageToGallery(DeletePhotoActivity.this, getImage(sourceList.get(i)));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            //判断最后一轮循环
                            if (i == sourceList.size() - 1) {
                                WaitDialog.dismiss();
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);//子线程调用了handler，用于刷新界面

                            }
                        }
                    }
                }) .start();  //开启线程
            }
        });
        //取消 不进行任何操作
        builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();//创建对话框
        alertDialog.show();//显示对话框
    }

    /**
     * Decodes the bytes and re-encodes them as JPEG at quality 100 into a "safety" folder at the
     * root of external storage. The file is named after System.currentTimeMillis plus ".jpg".
     * mkdir creates only that last directory level. A MediaStore row is then inserted with the
     * absolute path and MIME type, and a scan broadcast for the returned uri lets gallery apps
     * find the image. Write failures are logged, and no media row is added for them.
     */
    private void saveImageToGallery(Context context, byte[] data) {
        // decodeByteArray returns null for data it cannot decode; such data is skipped.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "safety";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        //用时间取名
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);  //输出流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Frees the bitmap's pixel memory once it is written; the bitmap must not be used
            // after this.
            bitmap.recycle();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only initUI runs here; the grid is filled directly from generateFile's directory, without
     * going through initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_photo);
        initUI();
    }

    /**
     * Delete and save first scan the selection flags and do nothing when none is set. Cancel
     * finishes without changing anything. The title's select-all calls setSelectPhoto for every
     * index and then redraws the grid once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_confirm:
                // 检查是否有选中的图片
                boolean[] selectPhotoList = deletePhotoAdapter.getSelectPhoto();
                boolean temp = false;
                for (boolean b : selectPhotoList) {
                    if (b) {
                        temp = true;
                        break;
                    }
                }
                if (temp) {
                    //删除图片
                    deletePhoto();
                }
                break;
            case R.id.btn_delete_cancle:
                // 跳过删除
                finish();
                break;
            case R.id.btn_save_confirm:
                //  将选中图片保存到本地
                // 检查是否有选中的图片
                boolean[] selectPhotoList2 = deletePhotoAdapter.getSelectPhoto();
                boolean temp2 = false;
                for (boolean b : selectPhotoList2) {
                    if (b) {
                        temp2 = true;
                        break;
                    }
                }
                if (temp2) {
                    //保存到本地目录中
                    saveFile();
                }
                break;
            case R.id.tv_title_right:
                for (int i = 0; i < deletePhotoAdapter.list.size(); i++) {
                    deletePhotoAdapter.setSelectPhoto(i);
                }
                deletePhotoAdapter.notifyDataSetChanged();
                break;

        }
    }

    /**
     * The grid position goes straight to setSelectPhoto, and it is the same index that delete and
     * saveFile use to look up paths.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        deletePhotoAdapter.setSelectPhoto(i);
        deletePhotoAdapter.notifyDataSetChanged();
    }


}
