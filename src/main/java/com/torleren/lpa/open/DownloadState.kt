/*
 * Defines the download and install progress states, each with a numeric code and a description,
 * and converts native status numbers or codes back into them. Progress codes run from 100 to 109,
 * while failures use separate codes.
 */
package com.torleren.lpa.open

/**
 * 细化状态
 */
enum class DownloadState(val code: Int, val description: String) {
    // 下载开始
    DOWNLOAD_STARTED(100, "开始下载"),

    // 下载阶段状态
    INITIATE_AUTHENTICATION(101, "初始化鉴权"),
    /**
     * Each stage failure code is 100 plus ten times the last digit of its stage code, for example
     * 101 gives 110 and 105 gives 150.
     */
    INITIATE_AUTHENTICATION_FAILED(110, "初始化鉴权失败"),

    AUTHENTICATE_SERVER(102, "服务器鉴权"),
    AUTHENTICATE_SERVER_FAILED(120, "服务器鉴权失败"),

    PREPARE_DOWNLOAD(103, "准备下载"),
    PREPARE_DOWNLOAD_FAILED(130, "准备下载失败"),

    GET_BPP(104, "获取BPP"),
    GET_BPP_FAILED(140, "获取BPP失败"),

    LOAD_BPP(105, "安装BPP"),
    LOAD_BPP_FAILED(150, "安装BPP失败"),

    // 安装结果
    INSTALL_SUCCESS(106, "安装成功"),
    INSTALL_SUCCESS_FAILED(160, "安装后处理失败"),

    // 启用状态
    ENABLING(107, "启用中"),
    ENABLE_SUCCESS(108, "启用成功"),

    // 下载结束
    DOWNLOAD_COMPLETED(109, "下载结束"),
    /**
     * DOWNLOAD_STARTED, ENABLING, ENABLE_SUCCESS and DOWNLOAD_FAILED have no native status, so
     * only fromCode or direct use yields them.
     */
    DOWNLOAD_FAILED(199, "下载失败");

    companion object {
        /**
         * 从状态码获取枚举值
         */
        fun fromCode(code: Int): DownloadState? {
            // Codes are distinct, so at most one entry matches, and an unknown code returns null.
            return entries.find { it.code == code }
        }

        /**
         * 根据JNI返回的状态码获取对应的下载状态
         * @param status JNI返回的状态码
         * @return 对应的下载状态，如果找不到则返回null
         */
        fun fromJniStatus(status: Int): DownloadState? {
            return when (status) {
                // Native status 0 means finished, so it maps to DOWNLOAD_COMPLETED (109), not
                // DOWNLOAD_STARTED.
                0 -> DOWNLOAD_COMPLETED
                1 -> INITIATE_AUTHENTICATION
                2 -> AUTHENTICATE_SERVER
                3 -> PREPARE_DOWNLOAD
                4 -> GET_BPP
                5 -> LOAD_BPP
                6 -> INSTALL_SUCCESS
                // A native failure status is ten times its native stage, for example 3 maps to
                // PREPARE_DOWNLOAD and 30 maps to PREPARE_DOWNLOAD_FAILED.
                10 -> INITIATE_AUTHENTICATION_FAILED  // 初始化鉴权失败
                20 -> AUTHENTICATE_SERVER_FAILED  // 服务器鉴权失败
                30 -> PREPARE_DOWNLOAD_FAILED     // 准备下载失败
                40 -> GET_BPP_FAILED             // 获取BPP失败
                50 -> LOAD_BPP_FAILED            // 安装BPP失败
                60 -> INSTALL_SUCCESS_FAILED     // 安装后处理失败
                else -> null
            }
        }

        /**
         * 判断状态是否为失败状态
         */
        fun isFailedState(state: DownloadState): Boolean {
            // Seven states count as failed: the six stage failures plus DOWNLOAD_FAILED.
            return state == INITIATE_AUTHENTICATION_FAILED ||
                   state == AUTHENTICATE_SERVER_FAILED ||
                   state == PREPARE_DOWNLOAD_FAILED ||
                   state == GET_BPP_FAILED ||
                   state == LOAD_BPP_FAILED ||
                   state == INSTALL_SUCCESS_FAILED ||
                   state == DOWNLOAD_FAILED
        }
    }
}
