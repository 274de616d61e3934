package com.elvalio.numberverification.authentication

/**
 * The same handling as for WhatsApp, for a code typed for Telegram.
 */
class AuthenticationAppTelegramCallback(activity: AuthenticationAppActivity) :
    AuthenticationAppWhatsAppCallback(activity)
