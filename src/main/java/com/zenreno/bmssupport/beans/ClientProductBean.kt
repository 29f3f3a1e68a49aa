/*
 * Holds a product's id and name, built either from given values or from a JSON object with the
 * keys ProductId and ProductName.
 */
package com.zenreno.bmssupport.beans

import org.json.JSONObject

class ClientProductBean {

    var productId: String? = null
    var productName: String? = null

    constructor(productId: String, productName: String) {
        this.productId = productId
        this.productName = productName
    }

    /**
     * If ProductId is missing, both fields stay null; if only ProductName is missing, the id is
     * still kept.
     */
    constructor(jsonObject: JSONObject) {
        try {
            this.productId = jsonObject.getString("ProductId")
            this.productName = jsonObject.getString("ProductName")
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    override fun toString(): String {
        return "ClientProductBean(productId=$productId, productName=$productName)"
    }


}
