/*
 * Lets the user pick one photo from the app's picture folder and hands its path back to the
 * caller. Each onResume rebuilds the views with a fresh empty adapter, clears the selection and
 * checks write-storage permission. Once that permission is granted, the folder is listed in a
 * background task, sorted newest first and loaded into the adapter. Tapping a cell records that
 * path: the confirm button returns it as the "data" extra with RESULT_OK, and the review button
 * opens it in PreviewActivity. The title-bar button opens DeletePhotoActivity, and coming back
 * from there runs onResume again, so the folder is listed afresh.
 */
package com.example.xunda.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xunda.R;
import com.example.xunda.adapter.SelectPhotoAdapter;
import com.example.xunda.uitls.MultiTask;
import com.example.xunda.uitls.TakePictureManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Recreated by initUI on every resume; its list supplies the paths for onItemClick, so grid
     * positions index directly into it.
     */
    public SelectPhotoAdapter selectPhotoAdapter;
    /**
     * Path of the tapped photo, or null when nothing is selected; while null, confirm and review
     * do nothing.
     */
    private String path;

    //递归删除文件或目录
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                deleteFile(file1);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }
    private void initData() {
        getPhotoFromLocalStorage(this, new LookUpPhotosCallback() {
            @Override
            public void onSuccess(ArrayList<String> list) {
                if (list == null || list.size() == 0) {

                } else {
                    // Replaces the whole list rather than appending, so a repeated load never
                    // duplicates entries.
                    selectPhotoAdapter.list.clear();
                    selectPhotoAdapter.list.addAll(list);
                    selectPhotoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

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
        tv_title_name.setText(R.string.album);
        tv_title_right.setText(R.string.go_delete);
        GridView gv_photo = (GridView) findViewById(R.id.gv_photo);
        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        Button btn_review = (Button) findViewById(R.id.btn_review);
        btn_confirm.setOnClickListener(this);
        btn_review.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        selectPhotoAdapter = new SelectPhotoAdapter(this, new ArrayList<String>());
        gv_photo.setAdapter(selectPhotoAdapter);
        gv_photo.setOnItemClickListener(this);

    }

    private void reqestPermission() {
        // Request code 1 here must match the check in onRequestPermissionsResult; when permission
        // is already held the photos load right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            initData();
            selectPhotoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders files by last-modified time, newest first: for one file changed at 100 and another at
     * 200, compare returns 1, so the one at 200 comes first. Equal times return 0 and keep their
     * relative order under Collections.sort.
     */
    class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file, File newFile) {
            if (file.lastModified() < newFile.lastModified()) {
                return 1;
            } else if (file.lastModified() > newFile.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void getPhotoFromLocalStorage(final Context context, final LookUpPhotosCallback completeCallback) {
        new MultiTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                ArrayList<String> list = new ArrayList<>();
                // A null folder path, or a folder that listFiles cannot read (null array), both
                // yield an empty list instead of failing.
                if (TakePictureManager.generateFile(context) != null) {
                    File photoFile = new File(TakePictureManager.generateFile(context));
                    File[] photoFiles = photoFile.listFiles();
                    if (null != photoFiles) {
                        ArrayList<File> files = new ArrayList<>(Arrays.asList(photoFiles));
                        Collections.sort(files, new FileComparator());
                        for (File file : files) {
                            list.add(file.getPath());
                        }
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<String> strings) {
                super.onPostExecute(strings);
                // The callback is invoked for empty lists too; only a null result skips it.
                if (strings != null) {
                    if (completeCallback != null) {
                        completeCallback.onSuccess(strings);
                    }
                }
            }
        }.executeDependSDK();
    }

    public interface LookUpPhotosCallback {
        void onSuccess(ArrayList<String> list);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (path != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btn_review: {
                if (path != null) {
                    Intent intent = new Intent(this, PreviewActivity.class);
                    intent.putExtra("preview_path", path);
                    startActivity(intent);
                }
                break;
            }
            case R.id.tv_title_right: {
                Intent intent = new Intent(this, DeletePhotoActivity.class);
                startActivity(intent);
                break;
            }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectPhotoAdapter.setSelectPhoto(i);
        selectPhotoAdapter.notifyDataSetChanged();
        // Marks the cell in the adapter and remembers its path; tapping another cell overwrites
        // both.
        path = selectPhotoAdapter.list.get(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denied request, or a cancelled one with empty grantResults, shows a notice and
            // closes the screen, since nothing can be listed without the permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
                selectPhotoAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, getResources().getString(R.string.write_p), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
        // Cleared before reloading, so a path chosen before leaving the screen cannot be confirmed
        // without a fresh tap.
        path = null;
        reqestPermission();
    }
}
