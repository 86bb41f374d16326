/*
 * A plain record of one count change, written to the database by ItemUpdateFrag: the item and page
 * it belongs to, the count before (b_val) and the count after (a_val).
 */
package com.calvelio.goodcount;

public class ItemUpdateModel {
    String item;
    String page;
    int b_val, a_val;
    private ItemUpdateModel(){};
    public ItemUpdateModel(String item, String page,int b_val,int a_val){
        this.item=item;
        this.page=page;
        this.b_val=b_val;
        this.a_val=a_val;
    }

    public String getItem() {
        return item;
    }

    public String getPage() {
        return page;
    }

    public int getB_val() {
        return b_val;
    }

    public int getA_val() {
        return a_val;
    }
}
