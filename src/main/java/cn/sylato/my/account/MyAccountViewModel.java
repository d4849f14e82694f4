package cn.sylato.my.account;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.my.repository.MyRepository;

import java.io.File;

/**
 * State of the face-add screen: the user's uuid, the name the photo is uploaded under, the camera's
 * temp photo file and the chosen picture.
 */
public class MyAccountViewModel extends BaseAbViewModel<MyRepository> {
    public String uuid;
    public String updateFileName;
    public File photoFile;
    public Bitmap selBitmap;

    public MyAccountViewModel(@NonNull Application application, MyRepository repository) {
        super(application, repository);
    }
}
