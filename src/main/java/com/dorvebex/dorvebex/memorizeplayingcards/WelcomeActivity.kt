package com.dorvebex.dorvebex.memorizeplayingcards

/**
 * Shown on the first run of the app: it welcomes the user with the help page.
 */
class WelcomeActivity : HelpActivity()
