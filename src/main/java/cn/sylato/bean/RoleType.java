package cn.sylato.bean;

/**
 * The role a device is shared with, in the order of the role choices (index 0 to 3): full
 * administrator, user, guest, or custom permissions.
 */
public enum RoleType {
    ADMIN,
    USER,
    GUEST,
    CUSTER
}
