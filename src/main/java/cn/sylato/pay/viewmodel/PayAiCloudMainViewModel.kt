package cn.sylato.pay.viewmodel

import android.app.Application

/** The AI cloud plan page's view model, shared with its PayAiCloudFragment. */
class PayAiCloudMainViewModel(application: Application) : PayMainViewModelV2(application)
