/*
 * Models a project resource with contact fields, a role code in function, custom properties and a
 * list of rates. Only the first rate is read or written here. toBundle and fromBundle carry the
 * id, the contact fields, the role code and that first rate through an Android Bundle. Custom
 * properties, further rates and the expand flag are not carried. Built-in role codes read
 * "Default:n" for 0 and 1 and "SoftwareDevelopment:n" for 2 to 10. They are set from a localized
 * name or from a number, and getFunctionName turns them back into a name.
 */
package es.zalvetro.model;

import android.content.Context;
import android.os.Bundle;

import es.solbetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource Model
 */
public class Resource {

    //params
    private long id;
    private String name;
    private String phone;
    private String mail;
    private String function;
    private List<CustomProperty> customProperties;
    private List<ResourceRate> rates;

    //control params
    private boolean expand = false;

    public Resource() {
        setCustomProperties(new ArrayList<CustomProperty>());
        rates = new ArrayList<ResourceRate>();
    }

    public Bundle toBundle(){

        Bundle b = new Bundle();

        b.putLong("id", this.id);
        b.putString("name", this.name);
        b.putString("phone", this.phone);
        b.putString("mail", this.mail);
        b.putString("function", this.function);

        // getRate gives -1 when there is no rate, and setRate ignores negatives, so a resource
        // without rates comes back from fromBundle with none.
        b.putDouble("rate", this.getRate());

        return b;
    }

    public static Resource fromBundle(Bundle b){

        Resource res = new Resource();

        res.setId(b.getLong("id"));
        res.setName(b.getString("name"));
        res.setPhone(b.getString("phone"));
        res.setMail(b.getString("mail"));
        res.setFunction(b.getString("function"));
        res.setRate((b.getDouble("rate")));

        return res;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMail() {
        return mail;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * Only the first entry of rates counts as the resource's rate; -1 means the list is empty.
     */
    public double getRate(){
        double result = -1;
        if(rates.size()>0){
           result =  rates.get(0).getValue();
        }

        return result;

    }

    /**
     * A negative rate leaves rates untouched. Otherwise the first rate is updated, or a new one is
     * created when the list is empty.
     */
    public void setRate(double rate) {
        if (rate>=0) {
            if(rates.size()>0){
                rates.get(0).setValue(rate);
            } else {
                ResourceRate newRate = new ResourceRate(rate);
                rates.add(newRate);
            }

        }
    }

    /**
     * Compares fName with each localized built-in role name in turn and stores the matching code.
     * Failing those, it scans the project's roles and keeps the id of the last role whose name
     * matches. With no match at all, function keeps its previous value.
     */
    public void setFunctionByName(String fName, Context ctx, Project prj) {

        if (ctx.getString(R.string.role_undefined).equals(fName)) {
            this.function = "Default:0";
        } else if (ctx.getString(R.string.role_manager).equals(fName)) {
            this.function = "Default:1";
        } else if (ctx.getString(R.string.role_developer).equals(fName)) {
            this.function = "SoftwareDevelopment:2";
        } else if (ctx.getString(R.string.role_doc_writer).equals(fName)) {
            this.function = "SoftwareDevelopment:3";
        } else if (ctx.getString(R.string.role_tester).equals(fName)) {
            this.function = "SoftwareDevelopment:4";
        } else if (ctx.getString(R.string.role_g_designer).equals(fName)) {
            this.function = "SoftwareDevelopment:5";
        } else if (ctx.getString(R.string.role_translator).equals(fName)) {
            this.function = "SoftwareDevelopment:6";
        } else if (ctx.getString(R.string.role_packager).equals(fName)) {
            this.function = "SoftwareDevelopment:7";
        } else if (ctx.getString(R.string.role_analyst).equals(fName)) {
            this.function = "SoftwareDevelopment:8";
        } else if (ctx.getString(R.string.role_w_designer).equals(fName)) {
            this.function = "SoftwareDevelopment:9";
        } else if (ctx.getString(R.string.role_unspecified).equals(fName)) {
            this.function = "SoftwareDevelopment:10";
        } else {
            for (Role role : prj.getRoles()) {
                 if (role.getName().equals(fName)) {
                     this.function = role.getId() + "";
                 }
            }
        }
    }

    /**
     * Gives the same codes as setFunctionByName: 0 and 1 get the "Default:" prefix, and 2 and up
     * get "SoftwareDevelopment:", so 4 gives "SoftwareDevelopment:4".
     */
    public void setFunctionByNumber(int number) {
        if (number < 2) {
            this.function = "Default:" + number;
        } else {
            this.function = "SoftwareDevelopment:" + number;
        }
    }

    public String getFunction() {
        return function;
    }

    /**
     * Reads the integer after the first colon and maps 0 to 10 to the localized role names; any
     * other number gives an empty string. function must hold a colon followed by an integer, or
     * split or parseInt throws.
     */
    public String getFunctionName(Context ctx) {
        int number = Integer.parseInt(function.split(":")[1]);
        String value="";

        switch (number) {
            case 0:
                value = ctx.getString(R.string.role_undefined);
                break;
            case 1:
                value = ctx.getString(R.string.role_manager);
                break;
            case 2:
                value = ctx.getString(R.string.role_developer);
                break;
            case 3:
                value = ctx.getString(R.string.role_doc_writer);
                break;
            case 4:
                value = ctx.getString(R.string.role_tester);
                break;
            case 5:
                value = ctx.getString(R.string.role_g_designer);
                break;
            case 6:
                value = ctx.getString(R.string.role_translator);
                break;
            case 7:
                value = ctx.getString(R.string.role_packager);
                break;
            case 8:
                value = ctx.getString(R.string.role_analyst);
                break;
            case 9:
                value = ctx.getString(R.string.role_w_designer);
                break;
            case 10:
                value = ctx.getString(R.string.role_unspecified);
                break;
            default:
                break;
        }

        return value;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isExpand() {
        return expand;
    }

    public List<CustomProperty> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(List<CustomProperty> customProperties) {
        this.customProperties = customProperties;
    }

    public List<ResourceRate> getRates() {
        return rates;
    }

    public void setRates(List<ResourceRate> rates) {
        this.rates = rates;
    }
}
