package cn.sylato.device;

/**
 * Data binding variable ids seen from this package: the same ids as the app's.
 */
public class BR extends com.eldania.uboxpro.BR {
}
