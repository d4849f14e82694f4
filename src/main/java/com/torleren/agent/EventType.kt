package com.torleren.agent

/** Events the agent reports: uploaded ones by name, local ones (MQTT_*) by code. */
enum class EventType(val code: Int) {
    INIT(1),
    BOOT(2),
    INFO(3),
    REGISTERED(4),
    PULL_REQUEST(5),
    ON_PUSH_AC(6),
    ON_ENABLE(7),
    ON_DELETE(8),
    ON_INSPECT(9),
    APN_INFO(10),
    ON_CONFIG(11),
    MQTT_CONNECT_SUCCESS(100),
    MQTT_CONNECT_EMQ_ERROR(101)
}
