package cn.sylato.observation.repo;

import cn.sylato.mvvm.base.BaseModel;

/**
 * Model of the weather information screen's view model.
 */
public class WeatherInformationRepo extends BaseModel {
}
