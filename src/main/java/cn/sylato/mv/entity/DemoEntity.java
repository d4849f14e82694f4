package cn.sylato.mv.entity;

/**
 * Entity of a list page; ItemsEntity is one of its items.
 */
public class DemoEntity {

    public static class ItemsEntity {
    }
}
