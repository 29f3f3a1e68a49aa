/*
 * Holds one complaint-status record: the empty constructor leaves all fields null, and the JSON
 * constructor copies seven string values from fixed keys.
 */
package com.zenreno.bmssupport.beans

import org.json.JSONObject

class ClientComplaintStatusBean {

    var uId : String? = null
    var Name: String? = null
    var date : String? = null
    /**
     * Filled from the JSON key ComplaintRemark, not a key named status.
     */
    var status: String? = null
    var typeId: String? = null
    var TypeName: String? = null
    var compalintId: String? = null

    constructor()

    /**
     * A missing key stops parsing at that point and the exception is printed, so earlier fields
     * keep their values and the rest stay null.
     */
    constructor(jsonObject: JSONObject) :this() {
        try {
            this.uId = jsonObject.getString("UId")
            this.Name = jsonObject.getString("Name")
            this.date = jsonObject.getString("Date")
            this.status = jsonObject.getString("ComplaintRemark")
            this.typeId = jsonObject.getString("TypeId")
            this.TypeName = jsonObject.getString("TypeName")
            this.compalintId = jsonObject.getString("ComplaintId")
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }
}
