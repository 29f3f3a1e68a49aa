/*
 * Reads one status entry of a complaint from a JSON object into nullable strings. If a key is
 * missing, getString throws, the error is printed, and that field and every field after it stay
 * null. status is taken from "ComplaintRemark".
 */
package com.zenreno.bmssupport.beans

import org.json.JSONObject

class AdminClientComplaintStatusBean() {
    var uId: String? = null
    var Name: String? = null
    var date: String? = null
    var status: String? = null
    var typeId: String? = null
    var TypeName: String? = null
    var compalintId: String? = null

    constructor(jsonObject: JSONObject) : this() {
        try {
            this.uId = jsonObject.getString("UId")
            this.Name = jsonObject.getString("Name")
            this.date = jsonObject.getString("Date")
            this.status = jsonObject.getString("ComplaintRemark")
            this.typeId = jsonObject.getString("TypeId")
            this.TypeName = jsonObject.getString("TypeName")
            this.compalintId = jsonObject.getString("ComplaintId")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
