/*
 * Represents a request's status as an integer code plus a message. One constructor takes an
 * eResponseStatus, copies its code and picks a fixed message for it. The other stores any code and
 * message exactly as given, with no check against the enum. getStatusCode and getStatusMessage
 * return whichever pair was stored.
 */
package com.zenvovex.api.responses;

public class SKStatusResponse extends SKBase {

    private int code;
    private String message;

    /**
     * A null status throws NullPointerException at getCode, before the switch runs.
     */
    public SKStatusResponse(eResponseStatus error) {
        this.code = error.getCode();
        // Statuses without their own case (GENERAL_ERROR, MAKE_MOVE_FAILED,
        // RETRANSMIT_STATUS_ERROR and DEVICE_ID_COMPROMISED) reach default. For example,
        // MAKE_MOVE_FAILED gives code 5018 with the message General error.
        switch (error) {
            case SUCCESS:
                this.message = "Success";
                break;
            case APPLICATION_NOT_INITIALIZED:
                this.message = "You need to initialize the application before you can use it";
                break;
            case PARSING_RESPONSE_ERROR:
                this.message = "Failed to parse the response";
                break;
            case INVALID_PARAMS_ERROR:
                this.message = "Invalid parameters";
                break;
            case NETWORK_SEND_ERROR:
                this.message = "Failed to send request";
                break;
            case USER_CANCELED:
                this.message = "User canceled";
                break;
            case APPLICATION_INVALID_DETAILS:
                this.message = "Application invalid credentials";
                break;
            case FAILED_TO_CONNECT_TO_NETWORK:
                this.message = "Failed to connect to network";
                break;
            case GAME_TERMINATED:
                this.message = "Game was terminated by the user";
                break;
            case TERMINATE_GAME_FAILED:
                this.message = "Failed to terminate the game";
                break;
            case USER_NOT_LOGGED_IN:
                this.message = "User is not logged in";
                break;
            case AUTHENTICATION_ERROR:
                this.message = "Unauthenticated user";
                break;
            default:
                this.message = "General error";
                break;
        }
    }

    /**
     * A code passed here need not match any eResponseStatus value, and the message is kept as
     * given even if it is null.
     */
    public SKStatusResponse(int statusCode, String statusMessage) {
        this.code = statusCode;
        this.message = statusMessage;
    }

    public int getStatusCode() {
        return code;
    }

    public String getStatusMessage() {
        return message;
    }

    /**
     * The codes are not contiguous: 0 for success, values from 5001 to 5018 with gaps, and 103,
     * 115 and 121. A new constant needs its own case in the constructor's switch, or it gets the
     * default message.
     */
    public enum eResponseStatus {

        SUCCESS(0),

        GENERAL_ERROR(5001),
        APPLICATION_NOT_INITIALIZED(5002),

        PARSING_RESPONSE_ERROR(5004),
        INVALID_PARAMS_ERROR(5006),
        NETWORK_SEND_ERROR(5007),
        USER_CANCELED(5008),
        APPLICATION_INVALID_DETAILS(5009),

        FAILED_TO_CONNECT_TO_NETWORK(5011),
        GAME_TERMINATED(5012),
        TERMINATE_GAME_FAILED(5013),
        USER_NOT_LOGGED_IN(5014),
        MAKE_MOVE_FAILED(5018),

        RETRANSMIT_STATUS_ERROR(103),
        AUTHENTICATION_ERROR(115),
        DEVICE_ID_COMPROMISED(121);

        private int code;

        eResponseStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
