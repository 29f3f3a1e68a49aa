/*
 * Read-only record of one suggestion, built either from six strings or from a server JSON object.
 * With private fields and no setters, its values cannot change after construction, so a correction
 * means building a new instance.
 */
package com.zenreno.bmssupport.beans;

import org.json.JSONObject;

public class SuggestionBean {
    private String suggestionId, clientId, name, suggestion, contactNo, createdDate;

    public SuggestionBean(String suggestionId, String clientId, String name, String suggestion, String contactNo, String createdDate) {

        this.suggestionId = suggestionId;
        this.clientId = clientId;
        this.name = name;
        this.suggestion = suggestion;
        this.contactNo = contactNo;
        this.createdDate = createdDate;
    }

    /**
     * getString throws on the first missing key, and the catch only logs it. That field and every
     * later one in this order stay null; for example, without ContactNo both contactNo and
     * createdDate are null, while the first four are set.
     */
    public SuggestionBean(JSONObject jsonObjectSuggestion) {
        try {
            this.suggestionId = jsonObjectSuggestion.getString("SuggestionId");
            this.clientId = jsonObjectSuggestion.getString("ClientId");
            this.name = jsonObjectSuggestion.getString("Name");
            this.suggestion = jsonObjectSuggestion.getString("Suggestion");
            this.contactNo = jsonObjectSuggestion.getString("ContactNo");
            this.createdDate = jsonObjectSuggestion.getString("CreatedDate");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSuggestionId() {
        return suggestionId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
