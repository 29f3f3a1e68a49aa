package com.zenreno.bmssupport.beans;

/**
 * One (id, name) pair of a master list: ProductId/ProductName or TypeId/TypeName.
 */
public class MasterDataBean {

    private String uid, name;

    public MasterDataBean(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }
}
