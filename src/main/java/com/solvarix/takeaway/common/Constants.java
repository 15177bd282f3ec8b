/*
 * Holds app-wide values: server base URLs and the API key header, the numeric and text result
 * codes the back end returns, date patterns, map and GPS settings, preference and extra keys, and
 * enums that pair order states, roles, card, delivery and payment types with the numeric or text
 * codes used outside the app. Everything is static, so callers read it without an instance, and
 * two helper methods take a Context to read string resources. A few fields are static but not
 * final, so code elsewhere can reassign them at runtime and every later reader in the process sees
 * the new value.
 */
package com.solvarix.takeaway.common;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.solvarix.takeaway.R;

public class Constants {

    public static final String BASE_URL_SERVER_DATA_CONSTANTE = "https://core-srvcs.example/services/engine-api/v1.0.0/";
    public static final String BASE_URL_SERVER_DATA_CONSTANTE_SERG = "http://10.0.0.102:8080/preorder/api/v1.0.0/";
    public static final String BASE_URL_SERVER_DATA_CONSTANTE_CALANDRA = "http://10.0.0.204:8080/preorder/api/v1.0.0/";

    /**
     * Not final, so it can be reassigned at runtime; it starts as the first of the three final
     * base URLs above.
     */
    public static String BASE_URL_SERVER_DATA = BASE_URL_SERVER_DATA_CONSTANTE;

    public static final String TYPE_COMPILE = "";
    /**
     * Header name and value are kept together in one "name: value" string.
     */
    public static final String API_KEY_PREORDER_HEADER = "x-access-apikey: YOUR_API_KEY";


    public static final int NOTIFICATION_CODE_ORDER_UPDATED = 1;

    //code status send by gcm after update order status
    public static final int MODIFIED_BY_CLIENT = 0;
    public static final int MODIFIED_BY_SHOP = 1;

    /**
     * Reads the company id from string resources on every call, so it needs a live Context and
     * follows resource qualifiers such as locale.
     */
    public static String DEFAULT_COMPANY_ID(Context context){
        return context.getResources().getString(R.string.DEFAULT_COMPANY_ID);
    }

    /**
     * Switching on a null enum throws NullPointerException before any case runs; each of the seven
     * current constants has a case, so the empty initial string is returned only for a constant
     * that has no case.
     */
    public static String getOrderStatusString(Context context, OrderStatusEnum orderStatusEnum){
        String status = "";
        switch (orderStatusEnum){
            case NUEVO:
                status = context.getResources().getString(R.string.order_status_new);
                break;
            case PENDIENTE:
                status = context.getResources().getString(R.string.order_status_pending);
                break;
            case EN_PREPARACION:
                status = context.getResources().getString(R.string.order_status_preparing);
                break;
            case PREPARADO:
                status = context.getResources().getString(R.string.order_status_ready);
                break;
            case ENTREGADO:
                status = context.getResources().getString(R.string.order_status_delivered);
                break;
            case CANCELADO:
                status = context.getResources().getString(R.string.order_status_canceled);
                break;
            case RECHAZADO:
                status = context.getResources().getString(R.string.order_status_rejected);
                break;
        }
        return status;
    }

    /**
     * Although this is an inner (non-static) class, its members are compile-time constants, so
     * they are read as Constants.ResponseApiCode.NAME with no instance. The feature blocks share
     * suffixes: in the 2xxx user block 2001 is OK, 2002 not found, 2003 created, 2007 incomplete
     * parameters, 2013 id not informed and 2014 by id OK, and the 3xxx, 4xxx and 5xxx blocks reuse
     * all six suffixes.
     */
    public class ResponseApiCode{
        /**
         * The first five codes carry their standard HTTP status meanings; the codes from 1000 up
         * are application codes.
         */
        public static final int STATUS_OK = 200;
        public static final int STATUS_CREATED = 201;

        public static final int STATUS_BAD_REQUEST = 400; //bad request
        public static final int STATUS_UNAUTHORIZED = 401; //unauthorized
        public static final int STATUS_NOT_FOUND = 404; //not found
        public static final int STATUS_CONFLICT = 409; //transaction error
        public static final int STATUS_INTERNAL_ERROR = 500;

        public static final int FAIL = 1000; // Internal Error normal

        //Common Errors 9***
        //------------------------------------
        public static final int CE_INTERNAL_ERROR = 9000;
        public static final int CE_UNAVAILABLE_SERVER = 9001;
        public static final int CE_UPDATING_SERVER = 9002;
        public static final int CE_ERROR_DB = 9003; //Error query to BD



        //Auth Errrs 8***
        //------------------------------------
        public static final int AUTH_NOT_APIKEY = 8001;
        public static final int AUTH_NOT_VALID = 8002;
        public static final int AUTH_NO_TOKEN = 8003;
        public static final int AUTH_USER_NOT_ACTIVE = 8004;
        public static final int AUTH_USER_NOT_FOUND = 8005;
        public static final int AUTH_FAILED_TOKEN = 8006;
        public static final int AUTH_NEED_ADMINISTRATOR_RIGHTS = 8007;
        public static final int AUTH_USER_LOGIN_OK = 8011;
        public static final int AUTH_EMAIL_OR_PASSWORD_NOT_INFORMED = 8012;
        public static final int AUTH_WRONG_PASSWORD = 8009;
        public static final int AUTH_COMPANY_NOT_ACTIVE = 8014;



        // USERS 2***
        //------------------------------------
        public static final int USERS_OK = 2001;
        public static final int USERS_NOT_FOUND = 2002;
        public static final int USER_CREATED = 2003;
        public static final int USER_EXISTENT_USERNAME = 2004;
        public static final int USER_EXISTENT_EMAIL = 2005;
        public static final int USER_INVALID_EMAIL = 2006;
        public static final int USER_INCOMPLETE_PARAMETERS = 2007;
        public static final int USER_EMAIL_ADDRESS_CONFIRMED = 2011;
        public static final int USER_EMAIL_ALREADY_CONFIRMED = 2012;
        public static final int USER_ID_NOT_INFORMED = 2013;
        public static final int USER_BY_ID_OK = 2014;
        public static final int USER_BY_ID_EMAIL = 2015; // get user by email
        public static final int USER_EMAIL_NOT_INFORMED = 2016; // email not sended in body
        public static final int USER_REQUEST_RESET_PASSWORD = 2017;
        public static final int USER_TYPE_NOT_SUPPORTED = 2018; // User Type not supported
        public static final int USER_TYPE_REL_NOT_FOUND = 2019; // User Type was not found
        public static final int USER_UPDATED = 2020; // User Updated Successfully
        public static final int USER_PROFILE_UPDATED = 2021; // User Profile Updated Successfully
        public static final int USER_STATE_NOT_FOUND = 2022; // User State Not Found
        public static final int USER_STATE_OK = 2023; // User State Ok
        public static final int USER_WRONG_OLD_PASSWORD = 2024; // Old Password do not match
        public static final int USER_PASSWORD_UPDATED = 2025; // Password Updated
        public static final int USER_ADDRESS_BY_USER_ID_OK = 2026; // User Address by user id
        public static final int USER_ADDRESS_NOT_FOUND = 2027; // User Address Not Found
        public static final int USER_ADDRESS_CREATED = 2028; // User Address Created
        public static final int USER_ADDRESS_DELETED = 2029; // User Address Deleted



        //Companies 3***
        //------------------------------------
        public static final int COMPANIES_OK = 3001;
        public static final int COMPANIES_NOT_FOUND = 3002;
        public static final int COMPANIES_CREATED = 3003;
        public static final int COMPANIES_INCOMPLETE_PARAMETERS = 3007;
        public static final int COMPANIES_ID_NOT_INFORMED = 3013;
        public static final int COMPANIES_BY_ID_OK = 3014;
        public static final int COMPANIES_CATEGORIES_NOT_FOUND = 3017;
        public static final int COMPANIES_IS_NOT_ACTIVE = 3016; //company retrieved but is not acives




        //PRODUCTS 5***
        //------------------------------------
        public static final int PRODUCTS_OK = 5001;
        public static final int PRODUCTS_NOT_FOUND = 5002;
        public static final int PRODUCTS_CREATED = 5003;
        public static final int PRODUCTS_INCOMPLETE_PARAMETERS = 5007;
        public static final int PRODUCTS_ID_NOT_INFORMED = 5013;
        public static final int PRODUCTS_BY_ID_OK = 5014;
        public static final int PRODUCTS_ERROR = 5020; // When has an error in productsRetrieve method



        //SHOPS 4***
        public static final int SHOPS_OK = 4001;
        public static final int SHOPS_NOT_FOUND = 4002;
        public static final int SHOPS_CREATED = 4003;
        public static final int SHOPS_INCOMPLETE_PARAMETERS = 4007;
        public static final int SHOPS_ID_NOT_INFORMED = 4013;
        public static final int SHOPS_BY_ID_OK = 4014;
        public static final int SHOPS_BY_COMPANY_ID_OK = 4015;



        //SHOPS-PRODUCTS 6***
        //------------------------------------
        public static final int SHOPS_PRODUCTS_CREATED = 6003;
        public static final int SHOPS_PRODUCTS_INCOMPLETE_PARAMETERS = 6007;
        public static final int SHOPS_PRODUCTS_ALREADY_EXIST = 6005;



        //ORDERS 7***
        //------------------------------------
        public static final int ORDERS_NOT_FOUND = 7002;
        public static final int ORDERS_CREATED = 7003;
        public static final int ORDERS_INCOMPLETE_PARAMETERS = 7007;
        public static final int ORDERS_ID_NOT_INFORMED = 7013;
        public static final int ORDERS_BY_USER_ID_OK = 7014;
        public static final int ORDERS_ITEMS_BY_ORDER_ID_OK = 7015;
        public static final int ORDERS_ITEMS_NOT_FOUND = 7016;
        public static final int ORDERS_SHOP_CLOSED = 7023; // Pickup Order with shop closed
        public static final int ORDERS_SHOP_CLOSED_FOR_DELIVERY = 7024; // Delivery Order with shop closed
        public static final int ORDERS_SHOP_OPEN = 7029; // Order with shop open



        //MP 11***
        //-----------------------------------
        public static final int MP_PAY_OK = 11000;
        public static final int MP_CREATION_CUSTOMER_FAIL = 11001;
        public static final int MP_CUSTOMER_NOT_FOUND = 11002;
        public static final int MP_CUSTOMER_BY_EMAIL_OK = 11003;
        public static final int MP_CUSTOMER_FOUND_NO_CARDS = 11004;
        public static final int MP_ERROR_CONNECTION = 11005; //error no controlado con MP
        public static final int MP_PAY_FAIL = 11006;
        public static final int MP_PAYMENT_METHOD_ALL_CARDS = 11007; //devolver al cliente todos los metodos de pago, sin los de efectivo
        public static final int MP_PAYMENT_METHOD_NOT_CARDS_FOUND = 11008; //No se encontraron payment methods
        public static final int MP_INCOMPLETE_PARAMETERS = 11009; //Parametros incompletos para el llamado recibido
        public static final int MP_DELETE_CARD_OK = 11010;



        //Mercadopago feedback accreditationError for string (cc_fail)
        //-------------------------------------
        public static final String FAIL_STRING = "cc_fail";
        public static final String MP_CC_REJECTED_CALL_FOR_AUTHORIZE = "cc_rejected_call_for_authorize"; //para por sucursal, debe autorizar el pago solicitado
        public static final String MP_CC_REJECTED_CARD_DISABLED = "cc_rejected_card_disabled"; //pide llamar a la entidad para activar el pago
        public static final String MP_CC_REJECTED_INSUFICIENT_AMOUNT = "cc_rejected_insufficient_amount"; //tarjeta sin fondos
        public static final String MP_CC_REJECTED_BAD_FILLED_SECURITY_CODE = "cc_rejected_bad_filled_security_code"; //CVV incorrecto
        public static final String MP_CC_REJECTED_BAD_FILLED__DATE = "cc_rejected_bad_filled_date"; // Fecha de vencimiento incorrecta
        public static final String MP_CC_REJECTED_BAD_FILLED_OTHER = "cc_rejected_bad_filled_other"; // Otro motivo
        public static final String MP_CC_REJECTED_BAD_FILLED_CARD_NUMBER = "cc_rejected_bad_filled_card_number"; // # de tarjeta incorrecto
        public static final String MP_CC_REJECTED_INVALID_INSTALLMENTS = "cc_rejected_invalid_installments"; // cuotas no aceptadas al pagar con la tarjeta
        public static final String MP_CC_REJECTED_CARD_ERROR = "cc_rejected_card_error"; // No se pudo procesar tu pago, revisar los datos de la tarjeta
        public static final String MP_CC_REJECTED_DUPLICATED_PAYMENT = "cc_rejected_duplicated_payment"; // Pago duplicado
        public static final String MP_CC_REJECTED_MAX_ATTEMPTS = "cc_rejected_max_attempts"; // alcanzaste el limite de intentos
        public static final String MP_CC_REJECTED_HIGH_RISK = "cc_rejected_high_risk"; // tu pago fue rechazado, elegi otro medio de pago
        public static final String MP_CC_REJECTED_BLACKLIST = "cc_rejected_blacklist"; // tu pago fue rechazado, elegi otro medio de pago
        public static final String MP_CC_REJECTED_OTHER_REASON = "cc_rejected_other_reason"; // no pudimos procesar tu pago
    }

    //SHOPS TIME TO PICKUP SELECT
    public static final String[] SPINNER_ITEMS_TIME_TO_PICKUP = {"En 5 minutos", "En 10 minutos",
            "En 15 minutos", "En 20 minutos", "En 30 minutos", "En 1 hora", "Otro"};
    /**
     * Parallel to SPINNER_ITEMS_TIME_TO_PICKUP: position i in both arrays is the same choice, so
     * lengths and order must stay aligned. Position 5, "En 1 hora", is 60 minutes, and the last,
     * "Otro", is -1 because it has no fixed number of minutes.
     */
    public static final int[] SPINNER_ITEMS_TO_PICKUP_MINUTES = {5, 10, 15, 20, 30, 60, -1};

    // SHARED PREFERENCES
    public static final String IS_CONNECTION_AVAILABLE = "IS_CONNECTION_AVAILABLE";

    /**
     * NULL_DATE_STRING and NULL_DATE_YEAR describe the same date: 01/01/1900 read with DATE_FORMAT
     * has year 1900, so changing one means changing the other.
     */
    public static final String NULL_DATE_STRING = "01/01/1900";
    public static final int NULL_DATE_YEAR = 1900;
    /**
     * Standard date-format pattern letters: dd is day of month, MM month number, yyyy year, HH
     * hour from 0 to 23 and mm minutes.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_FORMAT_WITH_TIME = "dd/MM/yyyy HH:mm";
    public static final String DATE_FORMAT_CON_GUION = "dd-MM-yyyy";
    /**
     * T and Z are quoted, so they are matched as literal characters and no zone offset is read
     * from or written into the text; the formatter's own time zone decides what the trailing Z
     * means.
     */
    public static final String DATE_FORMAT_RETROFIT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final int TYPE_USER_FOR_RETROFIT = 1;

    /**
     * Default map center given as latitude, then longitude; negative values are south and west.
     */
    public static final LatLng LATITUD_LONGITUD_DEFAULT  = new LatLng(-34.6037,-58.3818);
    /**
     * A larger zoom level shows a closer view, so 17 is closer than 15, which is closer than 14.
     */
    public static final int ZOOM_MAP_INIT = 15;
    public static final int ZOOM_MAP_INIT_14 = 14;
    public static final int ZOOM_MAP_INIT_17 = 17;

    // PREFERENCES
    public static final String PREFERENCES_PERMISSION_ASK_AGAIN_TO_USER = "PREFERENCES_PERMISSION_ASK_USER";

    // maxima cantidad de dias que puedo reservar un pick up
    public static int MAX_DAYS_TAKE_AWAY = 15;

    // tiempo que se solicita la actualizacion de la posicion por gps
    public static final int TIME_GPS_GET_POSITION = 600000; // en milliseconds
    public static final int TIME_GPS_GET_POSITION_SECONDS = 60; // en segundos
    /**
     * Same value as TIME_GPS_GET_POSITION: 600000 ms / 1000 = 600 seconds, or 10 minutes.
     */
    public static final int TIME_GPS_GET_POSITION_MAX = 600000; // el tiempo maximo de espera desde que se inicia la solicitud de ubicacion

    public static final String EXTRA_DATA_CODE_IDENTIFIER = "code";

    /**
     * Order states with codes 1 to 7; getCode gives the number for a constant and getEnumByCode
     * maps a number back.
     */
    public enum OrderStatusEnum{
        NUEVO(1),
        PENDIENTE(2),
        EN_PREPARACION(3),
        PREPARADO(4),
        ENTREGADO(5),
        RECHAZADO(6),
        CANCELADO(7);

        private int code;

        OrderStatusEnum(int code){this.code = code;}

        public int getCode(){ return code; }

        /**
         * Instance method, so it must be called on an existing constant: NUEVO.getEnumByCode(4)
         * returns PREPARADO whatever constant it is called on. Codes outside 1 to 7, such as 0 or
         * 8, return null, so callers must check for null.
         */
        public OrderStatusEnum getEnumByCode(int code){
            OrderStatusEnum ose;
            switch (code){
                case 1:
                    ose = NUEVO;
                    break;
                case 2:
                    ose = PENDIENTE;
                    break;
                case 3:
                    ose = EN_PREPARACION;
                    break;
                case 4:
                    ose = PREPARADO;
                    break;
                case 5:
                    ose = ENTREGADO;
                    break;
                case 6:
                    ose = RECHAZADO;
                    break;
                case 7:
                    ose = CANCELADO;
                    break;
                default:
                     ose = null;
            }
            return ose;
        }
    }


    /**
     * getValue returns the declared code, not the ordinal, so ADMINISTRADOR gives 1 while
     * ordinal() gives 0.
     */
    public enum UserRole{
        ADMINISTRADOR (1),
        CLIENTE (2),
        PUNTO_VTA (3),
        PUNTO_ENTREGA (4),
        BACKOFFICE(5);

        private int value;

        private UserRole(int value){this.value = value;}

        public int getValue(){return value;}
    }

    public static final String OPEN_ACTIVITY_FROM_NOTIFICATION = "openFromNotification";
    public static final String PREFERENCES_URL_SERVICE_DATA = "PREFERENCES_URL_SERVICE_DATA";

    //Push Codes
    public static final int GCM_VERSION = 1;
    public static final int GCM_PUSH_DEFAULT = 1;

    /**
     * Not final, so it can be reassigned; text joined and split with it must use the same value,
     * e.g. "a;b" splits into two parts only while the divider is ";".
     */
    public static String SUBPRODUCT_DIVIDER = ";";

    public static final int CANTIDAD_MAX_ITEMS = 99;

    /**
     * Each stored name equals the constant's identifier, so getName() and the built-in name()
     * return the same text; the private field is separate from Enum.name(), which is final.
     */
    public enum GcmDataResponseEnum{
        ORDER_ID("ORDER_ID"),
        ORDER_CODE("ORDER_CODE"),
        ORDER_STATUS_ID("ORDER_STATUS_ID"),
        ORDER_PAYED("ORDER_PAYED");

        private String name;

        GcmDataResponseEnum(String name){this.name = name;}

        public String getName(){ return name; }
    }


    /**
     * SHOP is the only constant whose getName() differs from its identifier: it returns
     * "PUNTO_VTA" while name() returns "SHOP", so text must be looked up with the same method that
     * produced it.
     */
    public enum FragmentsEnum{
        SHOPS ("SHOPS"),
        SHOP ("PUNTO_VTA"),
        PRODUCT ("PRODUCT"),
        CART ("CART"),
        ORDERS ("ORDERS"),
        ORDER ("ORDER");

        private String name;

        FragmentsEnum(String name){ this.name = name; }

        public String getName(){ return name; }
    }

    /**
     * Pairs each card type with a text value and a digit count: 3 for VISA and MASTER, 4 for AMEX,
     * and 0 with an empty value for UNDEFINED.
     */
    public enum TypeCard{
        VISA("visa", 3),
        MASTER("master", 3),
        AMEX("amex", 4),
        UNDEFINED("", 0);

        private String type;
        private int cantDigits;

        TypeCard(String type, int cantDigits){
            this.type = type;
            this.cantDigits = cantDigits;
        }

        public String getValue(){ return this.type; }
        public int getCantDigits(){return this.cantDigits;}
        /**
         * Compares exactly and case-sensitively with "visa", "master" and "amex", in that order;
         * anything else, such as "Visa" or an empty string, gives UNDEFINED, and a null argument
         * throws NullPointerException from equals. As an instance method it needs a constant to
         * call it on, e.g. UNDEFINED.getTypeByValue("amex") returns AMEX.
         */
        public TypeCard getTypeByValue(String value){
            TypeCard tc;
            if(value.equals(VISA.getValue()))
                tc = VISA;
            else{
                if(value.equals(MASTER.getValue()))
                    tc = MASTER;
                else{
                    if(value.equals(AMEX.getValue()))
                        tc = AMEX;
                    else
                        tc = UNDEFINED;
                }
            }
            return tc;
        }
    }


    /**
     * Delivery codes 1 and 2; TypePaymentEnum uses the same 1 and 2, so a bare int does not tell
     * which enum it came from.
     */
    public enum TypeDeliveryEnum{
        TAKEAWAY(1),
        DELIVERY(2);

        private int type;

        TypeDeliveryEnum(int type){this.type = type;}

        public int getValue(){ return this.type; }
    }

    /**
     * Negative, so it lies outside the 1-based codes used by the enums in this class.
     */
    public static final int USER_NOT_DEFINED = -1;


    public enum TypePaymentEnum{
        CASH(1),
        MERCADOPAGO(2);

        private int type;

        TypePaymentEnum(int type){this.type = type;}

        public int getValue(){ return this.type; }
    }

}
