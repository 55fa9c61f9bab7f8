/*
 * Holds distinct integer codes from 1 to 12 as public static Integer fields, so each kind of call
 * can be tagged with its own value and told apart when its result comes back.
 */
package syvotia;

public class RequestCode {

    /**
     * Sign Up calling
     */
    public static Integer SIGN_UP = 1;
    public static Integer LOCATION_REQUEST = 2;
    public static Integer UNIVERSITY_REQUEST = 3;
    public static Integer PROMOD_CODE_REQUEST = 4;
    public static Integer SUGGEST_BUSINESS = 5;
    public static Integer DELETE_ACCOUNT = 6;
    public static Integer BUSINESS_DATA = 7;
    public static Integer USER_POINTS = 8;
    public static Integer WEB_PAGES = 9;
    public static Integer BUSINESS_NEAR_BY_DATA = 10;
    public static Integer HOMELOCKREQUEST = 11;
    public static Integer GOOGLEPLACES = 12;


}
