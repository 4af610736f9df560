package com.dorvarex.girgir.im.ui.chat.keyboard.topic.bean

/**
 * App config GREETING_SETTINGS_CONFIG: the texts of the confirm dialogs that start greetings, open
 * fate (auto say hi) and close greetings. A dialog whose entry is absent is not shown.
 */
class GreetingSettingsConfig {
    var startGreetings: DialogText? = null
    var openFate: DialogText? = null
    var closeGreetings: DialogText? = null

    class DialogText {
        var title: String? = null
        var content: String? = null
    }
}
