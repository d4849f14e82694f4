package cn.sylato.bean;

/**
 * Bus event: the customer-support screens should load their data again.
 */
public class CustomerSupportRefreshEvent {
}
