package syvotia;

/**
 * Endpoint addresses. Every one except GOOGLE_PLACE_API is BASE_URL plus a path, joined when the
 * class loads.
 */
public class WebUrls {
    
    
    /**
     * Ends with "?" so query parameters can be appended directly.
     */
    public static String GOOGLE_PLACE_API = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";

    /**
     * this url is main function oof our web services
     */
    public static String BASE_URL = "https://www.service-host.example/app/index.php/api/";


    /**
     * SIGN_UP URl for User
     */
    public static String SIGN_UP = BASE_URL + "auth/register";

    /**
     * GET_UNIVERSITY Url
     */

    public static String GET_UNIVERSITY = BASE_URL + "general/getuniversity";
    /**
     * GET_CATEGORY_DATA
     */

    public static String GET_CATEGORY_DATA = BASE_URL + "user/categroy";

    /**
     * verify reference url
     */

    public static String REFERENCE_CODE = BASE_URL + "User/verify_reference";


    /**
     * suggest business url
     */
    public static String SUGGEST_BUSINESS = BASE_URL + "User/suggest_business";


    /**
     * DELELTE USER ACCOUNT
     */


    public static String DELETE_USER_ACCOUNT = BASE_URL + "user/delete_useraccount";

    /**
     * GET_BUSINESS_CATEGORY_DATA
     */


    public static String GET_BUSINESS_CATEGORY_DATA = BASE_URL + "business/get_business";

    /**
     * GET_BUSINESS_CATEGORY_NEAR_BY_DATA
     */


    public static String GET_BUSINESS_CATEGORY_NEAR_BY_DATA = BASE_URL + "business/getnearbybusiness";

    /**
     * GET_USER_POINTS
     * 
     */


    public static String GET_USER_POINTS = BASE_URL + "user/getuserpoints";

    /**
     * WEB PAGES DATA
     */


    public static String WEB_PAGES_DATA = BASE_URL + "general/pages";

}
