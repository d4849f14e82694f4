package cn.sylato.pay.repo

import cn.sylato.mvvm.base.BaseModel

/** Repository of the cloud/AI plans screen; its view model calls the cloud API itself. */
class PayAiCloudRepo : BaseModel()
