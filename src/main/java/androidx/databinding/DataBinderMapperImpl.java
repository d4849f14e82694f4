package androidx.databinding;

/**
 * DataBindingUtil instantiates androidx.databinding.DataBinderMapperImpl; without the databinding
 * compiler the app supplies it here and joins each package's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cn.sylato.home.DataBinderMapperImpl());
        addMapper(new cn.sylato.device.DataBinderMapperImpl());
        addMapper(new cn.sylato.login.DataBinderMapperImpl());
        addMapper(new cn.sylato.my.DataBinderMapperImpl());
        addMapper(new cn.sylato.observation.DataBinderMapperImpl());
        addMapper(new cn.sylato.pay.DataBinderMapperImpl());
        addMapper(new cn.sylato.player.DataBinderMapperImpl());
        addMapper(new cn.sylato.settings.DataBinderMapperImpl());
        addMapper(new cn.sylato.device.map.GpsCalibrationBinderMapper());
    }
}
