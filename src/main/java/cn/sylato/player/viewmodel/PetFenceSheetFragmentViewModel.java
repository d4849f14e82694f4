package cn.sylato.player.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import cn.sylato.mvvm.base.BaseViewModel;
import cn.sylato.util.BitmapUtils;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;

/**
 * The electronic fence page's map and sheet fragments: which pet tracker they show (taken from the
 * page's shared model), its avatar for the map marker, and the fence radius as it is drawn.
 */
public class PetFenceSheetFragmentViewModel extends BaseViewModel {
    public String selectUidStr;
    public Device currDevice;
    private Bitmap icPet;

    public PetFenceSheetFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    /** The pet's avatar cut to a circle, or null while none is stored; kept once found. */
    public Bitmap getIcPet() {
        if (icPet == null) {
            Bitmap headImg = new DeviceDB(getApplication()).getSnapShot("pet_avatar_" + selectUidStr);
            if (headImg != null) {
                icPet = BitmapUtils.getCircleBitmap(headImg, -1);
            }
        }
        return icPet;
    }

    /** The fence radius in whole metres, as it is drawn and sent. */
    public int getFomatRio(double radius) {
        return (int) Math.round(radius);
    }
}
