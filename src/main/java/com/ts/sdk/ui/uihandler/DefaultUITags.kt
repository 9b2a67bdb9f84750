package com.ts.sdk.ui.uihandler

/**
 * Tags identifying UI elements, states, platforms and screens.
 */
object DefaultUITags {

    // **** General UI **** //

    /**
     * Use **button** as default tag
     */
    const val TAG_BUTTON = "button"

    /**
     * Use **title** as default tag
     */
    const val TAG_TITLE = "title"

    /**
     * Use **subtitle** as default tag
     */
    const val TAG_SUBTITLE = "subtitle"

    /**
     * Use **description** as default tag
     */
    const val TAG_DESCRIPTION = "description"

    /**
     * Use **intro** as default tag
     */
    const val TAG_INTRO = "intro"

    /**
     * Use **input** as default tag
     */
    const val TAG_INPUT = "input"

    /**
     * Use **body** as default tag
     */
    const val TAG_BODY = "body"

    /**
     * Use **progress_bar** as default tag
     */
    const val TAG_PROGRESS_BAR = "progress_bar"

    /**
     * Use **error** as default tag
     */
    const val TAG_ERROR = "error"

    /**
     * Use **icon** as default tag
     */
    const val TAG_ICON = "icon"

    /**
     * Use **toolbar** as default tag
     */
    const val TAG_TOOLBAR = "toolbar"

    /**
     * Use **toast** as default tag
     */
    const val TAG_TOAST = "toast"

    /**
     * Use **default_tag** as default tag
     */
    const val TAG_DEFAULT_TAG = "default_tag"

    /**
     * Use **status_bar** as default tag
     */
    const val TAG_STATUS_BAR = "status_bar"

    /**
     * Use **section_header** as default tag
     */
    const val TAG_SECTION_HEADER = "section_header"

    /**
     * Use **row** as default tag
     */
    const val TAG_ROW = "row"

    /**
     * Use **popup** as default tag
     */
    const val TAG_POPUP = "popup"

    /**
     * Use **tab_target** as default tag
     */
    const val TAG_TAB_TARGET = "tab_target"

    /**
     * Use **tab_menu** as default tag
     */
    const val TAG_TAB_MENU = "tab_menu"

    /**
     * Use **ripple_button** as default tag
     */
    const val TAG_RIPPLE_BUTTON = "ripple_button"

    /**
     * Use **pattern** as default tag
     */
    const val TAG_PATTERN = "pattern"

    // **** Field position **** //

    /**
     * Use **focused** as default tag
     */
    const val TAG_FOCUSED = "focused"

    /**
     * Use **highlighted** as default tag
     */
    const val TAG_HIGHLIGHTED = "highlighted"

    /**
     * Use **locked** as default tag
     */
    const val TAG_LOCKED = "locked"

    /**
     * Use **disabled** as default tag
     */
    const val TAG_DISABLED = "disabled"

    // **** Field modifiable position **** //

    /**
     * Use **remove_button** as default tag
     */
    const val TAG_REMOVE_BUTTON = "remove_button"

    // **** Platform **** //

    /**
     * Use **platform_ios** as default tag
     */
    const val TAG_PLATFORM_IOS = "platform_ios"

    /**
     * Use **platform_web** as default tag
     */
    const val TAG_PLATFORM_WEB = "platform_web"

    /**
     * Use **platform_android** as default tag
     */
    const val TAG_PLATFORM_ANDROID = "platform_android"

    // **** Authentication Modes **** //

    /**
     * Use **mode_registration** as default tag
     */
    const val TAG_MODE_REGISTRATION = "mode_registration"

    /**
     * Use **mode_authentication** as default tag
     */
    const val TAG_MODE_AUTHENTICATION = "mode_authentication"

    // **** Fields Review **** //

    /**
     * Use **answered** as default tag
     */
    const val TAG_ANSWERED = "answered"

    /**
     * Use **question_summary** as default tag
     */
    const val TAG_QUESTION_SUMMARY = "question_summary"

    // **** Section **** //

    /**
     * Use **section_separator** as default tag
     */
    const val TAG_SECTION_SEPARATOR = "section_separator"

    // **** Screen Name **** //

    /**
     * Use **screen_configuration** as default tag
     */
    const val TAG_SCREEN_CONFIGURATION = "screen_configuration"

    /**
     * Use **screen_totp_generation** as default tag
     */
    const val TAG_SCREEN_TOTP_GENERATION = "screen_totp_generation"

    /**
     * Use **screen_device_management** as default tag
     */
    const val TAG_SCREEN_DEVICE_MANAGEMENT = "screen_device_management"

    /**
     * Use **screen_plugin_manage_account_form** as default tag
     */
    const val TAG_SCREEN_PLUGIN_MANAGE_ACCOUNT_FORM = "screen_plugin_manage_account_form"

    /**
     * Use **screen_approval** as default tag
     */
    const val TAG_SCREEN_APPROVAL = "screen_approval"

    /**
     * Use **screen_promotion** as default tag
     */
    const val TAG_SCREEN_PROMOTION = "screen_promotion"

    /**
     * Use **screen_fallback_options** as default tag
     */
    const val TAG_SCREEN_FALLBACK_OPTIONS = "screen_fallback_options"

    /**
     * Use **screen_confirmation** as default tag
     */
    const val TAG_SCREEN_CONFIRMATION = "screen_confirmation"

    /**
     * Use **screen_information** as default tag
     */
    const val TAG_SCREEN_INFORMATION = "screen_information"

    /**
     * Use **screen_rejection** as default tag
     */
    const val TAG_SCREEN_REJECTION = "screen_rejection"

    /**
     * Use **screen_select_authenticator** as default tag
     */
    const val TAG_SCREEN_SELECT_AUTHENTICATOR = "screen_select_authenticator"

    /**
     * Use **screen_scan_qr** as default tag
     */
    const val TAG_SCREEN_SCAN_QR = "screen_scan_qr"

    /**
     * Use **screen_ticket_wait** as default tag
     */
    const val TAG_SCREEN_TICKET_WAIT = "screen_ticket_wait"

    /**
     * Use **screen_invalid_authenticators** as default tag
     */
    const val TAG_SCREEN_INVALID_AUTHENTICATORS = "screen_invalid_authenticators"

    /**
     * Use **screen_cancellation_options** as default tag
     */
    const val TAG_SCREEN_CANCELLATION_OPTIONS = "screen_cancellation_options"

    /**
     * Use **screen_plugin_dynamic_form** as default tag
     */
    const val TAG_SCREEN_PLUGIN_DYNAMIC_FORM = "screen_plugin_dynamic_form"

    // **** Authenticators **** //

    /**
     * Use **screen_authenticator_fido2** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_FIDO2 = "screen_authenticator_fido2"

    /**
     * Use **screen_authenticator_password** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_PASSWORD = "screen_authenticator_password"

    /**
     * Use **screen_authenticator_totp** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_TOTP = "screen_authenticator_totp"

    /**
     * Use **screen_authenticator_voice** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_VOICE = "screen_authenticator_voice"

    /**
     * Use **screen_authenticator_face** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_FACE = "screen_authenticator_face"

    /**
     * Use **screen_authenticator_fingerprint** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_FINGERPRINT = "screen_authenticator_fingerprint"

    /**
     * Use **screen_authenticator_pattern** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_PATTERN = "screen_authenticator_pattern"

    /**
     * Use **screen_authenticator_pincode** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_PINCODE = "screen_authenticator_pincode"

    /**
     * Use **screen_authenticator_otp** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_OTP = "screen_authenticator_otp"

    /**
     * Use **screen_authenticator_mobile_approve** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_MOBILE_APPROVE = "screen_authenticator_mobile_approve"

    /**
     * Use **screen_authenticator_questions** as default tag
     */
    const val TAG_SCREEN_AUTHENTICATOR_QUESTIONS = "screen_authenticator_questions"

    // **** Sub-Screen Name **** //

    /**
     * Use **fingerprint_prompt** as default tag
     */
    const val TAG_FINGERPRINT_PROMPT = "fingerprint_prompt"

    // **** TOTP 'Filters' **** //

    /**
     * Use **totp_canonical** as default tag
     */
    const val TAG_TOTP_CANONICAL = "totp_canonical"

    /**
     * Use **totp_code** as default tag
     */
    const val TAG_TOTP_CODE = "totp_code"

    /**
     * Use **totp_timer** as default tag
     */
    const val TAG_TOTP_TIMER = "totp_timer"
}
