/*
 * Supplies the app's user-facing strings in English and Turkish from a fixed in-memory table. The
 * table maps a language code to an inner map, and each inner map takes a string key to its text.
 * The table is built once, when the Locales object is first accessed, and is never changed after
 * that. Callers pass a language code and a key to getText, which first picks the language table
 * and then looks up the text. No state is kept besides the table itself. Nothing is loaded from
 * resources or files, so adding a language or a string means editing the literal below.
 */
package com.example

/**
 * A Kotlin object is a single shared instance, so the table is built at most once per process, on
 * first access, and every caller reads the same maps. getText only reads them. The object keeps no
 * current-language setting, so each caller must pass the language on every lookup. Switching
 * language means passing a different code, not changing anything stored here.
 */
object Locales {
    /**
     * Outer keys are language codes compared exactly, including case, and inner keys are the keys
     * passed to getText. When a key is written twice in one mapOf literal, mapOf keeps the last
     * value, so a repeated key quietly replaces the earlier text instead of failing. The two inner
     * maps are independent: if a key is in "en" but not in "tr", the Turkish lookup does not
     * borrow the English text, and getText returns the bare key. Some values are fragments, not
     * whole sentences. For example, "download_failed" ends in a trailing space that is part of the
     * value. "select_language" holds the same two-language label in both tables.
     */
    private val translations: Map<String, Map<String, String>> = mapOf(
        "en" to mapOf(
            // Onboarding
            "welcome" to "Welcome.",
            "onboarding_sub" to "Equip your browser with only what you need. Ultra simple, completely yours.",
            "default_search_engine" to "Default Search Engine",
            "color_palette" to "Color Palette",
            "ad_blocker" to "Ad Blocker",
            "ad_blocker_sub" to "Automatically blocks ads and trackers on websites.",
            "always_incognito" to "Always Incognito Mode",
            "always_incognito_sub" to "App starts in incognito mode by default every time it is opened.",
            "start_browsing" to "Start Browsing",

            "search_or_type" to "Search or type URL",
            "tabs" to "Tabs",
            "bookmarks" to "Bookmarks",
            "history" to "History",
            "extensions" to "Extensions",
            "downloads" to "Downloads",
            "settings" to "Settings",
            "interface_settings" to "Interface Settings",
            "search_engine_option" to "Search Engine Option",
            "interface_accent" to "Interface Color Accent",
            "app_language" to "Application Language",
            "clear_history" to "Clear History",
            "clear_history_confirm" to "Are you sure you want to clear all history?",
            "empty_history" to "Your history is clean.",
            "empty_bookmarks" to "No bookmarks saved yet.",
            "empty_downloads" to "No download history found.",
            "no_tabs" to "No open tabs",
            "new_tab" to "New Tab",
            "loading" to "Loading...",

            // Reading View
            "reader_mode" to "Reader Mode",
            "font_size" to "Font Size",
            "font_family" to "Font Family",

            // Backup & Sync
            "backup_sync" to "Cloudless Sync",
            "backup_sub" to "Backup and synchronize your bookmarks, history, and active extensions via JSON payload.",
            "export_btn" to "Export Data",
            "import_btn" to "Import Data",
            "import_placeholder" to "Paste backup JSON payload here to import.",
            "validate_sync" to "Validate & Sync",
            "success_import" to "Backup successfully restored!",
            "error_import" to "Invalid backup format or error occurred.",

            "none" to "None",
            "group_color" to "Group Color",
            "add_tab_group" to "Add to Group",
            "create_group" to "Create New Group",
            "group_name" to "Group Name",
            "cancel" to "Cancel",
            "save" to "Save",
            "enabled" to "Enabled",
            "disabled" to "Disabled",

            "custom_extensions" to "Custom Extensions",
            "add_extension" to "Add Extension",
            "ext_name" to "Extension Name",
            "ext_desc" to "Description",
            "ext_js" to "JavaScript Code (Self-executing function)",
            "selected" to "Selected",
            "incognito_warn" to "Incognito mode is active. History won't be saved.",
            "select_language" to "Language / Dil",
            "choose_lang" to "Select Language",
            "all" to "All",
            "add_group" to "Add Group",
            "add_new_tab" to "Add New Tab",
            "no_tabs_in_group" to "No open tabs in this group.",
            "blank_page" to "Blank Page",
            "select_category_to_save" to "Select the category you want to save this tab to:",
            "bookmarks_title" to "My Bookmarks",
            "search_bookmarks" to "Search bookmarks...",
            "no_matching_bookmarks" to "No matching bookmarks found.",
            "search_history" to "Search history...",
            "no_matching_history" to "No matching history found.",
            "downloaded_files" to "Downloaded Files",
            "open_file" to "Open File",
            "error_open_file" to "File could not be opened, it might have been moved or deleted.",
            "extensions_engine_title" to "Extensions & Extension Engine",
            "load_extension" to "Load Extension",
            "extensions_description" to "Lesspecad has a built-in engine that can inject custom JavaScript scripts when pages load.",
            "create_extension" to "Create Extension",
            "define_extension_details" to "Define the JS code to be loaded and extension description:",
            "extension_description_label" to "Extension Description",

            // Backup & Cloudless Sync
            "backup_sync_title" to "Lesspecad Cloudless Sync",
            "sync_description" to "Your bookmarks, search history, settings, and all active extension data are compressed into a single transfer code. Without uploading data to any cloud, you can copy and paste the code into another Lesspecad instance to sync instantly.",
            "copy_success" to "Sync transfer code copied to clipboard!",
            "sync_complete" to "Sync completed successfully! All your data is imported.",
            "unsupported_sync_code" to "Unsupported or corrupted sync code.",
            "import_transfer_code" to "Import Transfer Code",

            "search_the_web_with" to "Search the web with",
            "quick_access" to "Quick Access",
            "active_tabs" to "Active Tabs",
            "close_tab" to "Close Tab",
            "close_record" to "Close Record",
            "remove_record" to "Remove Record",
            "close" to "Close",
            "change_font" to "Change Font",
            "no_history_yet" to "No browsing history yet.",
            "downloading" to "is downloading...",
            "download_failed" to "Download failed: ",
            "search_placeholder_prefix" to "Search",

            "back" to "Back",
            "secure_search" to "Secure Search",
            "clear" to "Clear",
            "refresh" to "Refresh",
            "menu" to "Menu",
            "add_to_bookmarks" to "Add to Bookmarks",
            "reader_view" to "Reader View",
            "forward" to "Forward",
            "bookmark" to "Bookmark",
            "file" to "File",
            "extension" to "Extension",

            "home" to "Home",
            "empty_page" to "Empty Page",
            "search_or_type_placeholder" to "Search or enter URL"
        ),
        "tr" to mapOf(
            // Onboarding
            "welcome" to "Merhaba.",
            "onboarding_sub" to "Tarayıcınızı sadece ihtiyacınız olanlarla donatın. Ultra sade, tamamen sizin.",
            "default_search_engine" to "Varsayılan Arama Motoru",
            "color_palette" to "Renk Paleti",
            "ad_blocker" to "Reklam Engelleyici",
            "ad_blocker_sub" to "Web sitelerindeki reklamları ve izleyicileri otomatik engeller.",
            "always_incognito" to "Her Zaman Gizli Mod",
            "always_incognito_sub" to "Uygulama her açıldığında varsayılan olarak gizli modda başlar.",
            "start_browsing" to "Gezinmeye Başla",

            "search_or_type" to "Arama yapın veya URL yazın",
            "tabs" to "Sekmeler",
            "bookmarks" to "Yer İmleri",
            "history" to "Geçmiş",
            "extensions" to "Eklentiler",
            "downloads" to "İndirilenler",
            "settings" to "Ayarlar",
            "interface_settings" to "Arayüz Ayarları",
            "search_engine_option" to "Arama Motoru Seçeneği",
            "interface_accent" to "Arayüz Renk Tonu",
            "app_language" to "Uygulama Dili",
            "clear_history" to "Geçmişi Temizle",
            "clear_history_confirm" to "Tüm geçmişi temizlemek istediğinize emin misiniz?",
            "empty_history" to "Geçmişiniz tertemiz.",
            "empty_bookmarks" to "Henüz kaydedilmiş yer imi yok.",
            "empty_downloads" to "İndirme geçmişi bulunamadı.",
            "no_tabs" to "Açık sekme yok",
            "new_tab" to "Yeni Sekme",
            "loading" to "Yükleniyor...",

            // Reading View
            "reader_mode" to "Okuma Modu",
            "font_size" to "Yazı Boyutu",
            "font_family" to "Yazı Tipi",

            // Backup & Sync
            "backup_sync" to "Bulutsuz Eşitleme",
            "backup_sub" to "Yer imlerinizi, geçmişinizi ve etkin eklentilerinizi JSON formatında yedekleyin veya eşitleyin.",
            "export_btn" to "Veriyi Dışa Aktar",
            "import_btn" to "Veriyi İçe Aktar",
            "import_placeholder" to "İçe aktarılacak yedek JSON kodunu buraya yapıştırın.",
            "validate_sync" to "Doğrula ve Eşitle",
            "success_import" to "Yedek başarıyla geri yüklendi!",
            "error_import" to "Geçersiz yedek formatı veya bir hata oluştu.",

            "none" to "Hiçbiri",
            "group_color" to "Grup Rengi",
            "add_tab_group" to "Gruba Ekle",
            "create_group" to "Yeni Grup Oluştur",
            "group_name" to "Grup Adı",
            "cancel" to "İptal",
            "save" to "Kaydet",
            "enabled" to "Etkin",
            "disabled" to "Kısıtlanmış",

            "custom_extensions" to "Özel Eklentiler",
            "add_extension" to "Eklenti Ekle",
            "ext_name" to "Eklenti Adı",
            "ext_desc" to "Açıklama",
            "ext_js" to "JavaScript Kodu (Kendi kendine çalışan fonksiyon)",
            "selected" to "Seçildi",
            "incognito_warn" to "Gizli mod etkin. Geçmiş kaydedilmeyecek.",
            "select_language" to "Language / Dil",
            "choose_lang" to "Dil Seçimi",
            "all" to "Tümü",
            "add_group" to "Grup Ekle",
            "add_new_tab" to "Yeni Sekme Ekle",
            "no_tabs_in_group" to "Bu grupta açık sekme bulunmuyor.",
            "blank_page" to "Boş Sayfa",
            "select_category_to_save" to "Bu sekmeyi kaydetmek istediğiniz kategoriyi seçin:",
            "bookmarks_title" to "Yer İmlerim",
            "search_bookmarks" to "Yer imlerinde ara...",
            "no_matching_bookmarks" to "Aramayla eşleşen sonuç bulunamadı.",
            "search_history" to "Geçmişte ara...",
            "no_matching_history" to "Aramayla eşleşen geçmiş kaydı yok.",
            "downloaded_files" to "İndirilen Dosyalar",
            "open_file" to "Dosyayı Aç",
            "error_open_file" to "Dosya açılamadı, taşınmış veya silinmiş olabilir.",
            "extensions_engine_title" to "Eklentiler & Eklenti Motoru",
            "load_extension" to "Eklenti Yükle",
            "extensions_description" to "Lesspecad, sayfa yüklendiğinde otomatik olarak özel JavaScript scriptleri enjekte edebilen yerleşik bir motora sahiptir.",
            "create_extension" to "Eklenti Oluştur",
            "define_extension_details" to "Yüklenecek JS kodunu ve eklenti açıklamalarını tanımlayın:",
            "extension_description_label" to "Eklenti Açıklaması",

            // Backup & Cloudless Sync
            "backup_sync_title" to "Lesspecad Bulutsuz Veri Eşitleme",
            "sync_description" to "Yer imleriniz, arama geçmişiniz, ayarlamalarınız ve yüklü olan tüm eklenti verileriniz tek bir transfer koduna sıkıştırılır. İnternet sunucularına veri yüklemeden, kopyaladığınız kodu başka Lesspecad paneline yapıştırarak anında eşitleme sağlayabilirsiniz.",
            "copy_success" to "Eşitleme transfer kodu panoya kopyalandı!",
            "sync_complete" to "Eşitleme işlemi tamamlandı! Tüm verileriniz senkronize edildi.",
            "unsupported_sync_code" to "Desteklenmeyen veya hatalı transfer kodu yapıştırıldı.",
            "import_transfer_code" to "Transfer Kodu İçe Aktar",

            "search_the_web_with" to "ile internette ara...",
            "quick_access" to "Hızlı Erişim",
            "active_tabs" to "Açık Sekmeler",
            "close_tab" to "Sekmeyi Kapat",
            "close_record" to "Kaydı Kapat",
            "remove_record" to "Kaydı Kaldır",
            "close" to "Kapat",
            "change_font" to "Font Değiştir",
            "no_history_yet" to "Henüz tarama geçmişi bulunmuyor.",
            "downloading" to "indiriliyor...",
            "download_failed" to "İndirme başlatılamadı: ",
            "search_placeholder_prefix" to "Ara",

            "back" to "Geri",
            "secure_search" to "Güvenli Arama",
            "clear" to "Temizle",
            "refresh" to "Yenile",
            "menu" to "Menü",
            "add_to_bookmarks" to "Yer İmlerine Ekle",
            "reader_view" to "Okuma Görünümü",
            "forward" to "İleri",
            "bookmark" to "Yer İmi",
            "file" to "Dosya",
            "extension" to "Eklenti",

            "home" to "Anasayfa",
            "empty_page" to "Boş Sayfa",
            "search_or_type_placeholder" to "Arama yapın veya URL girin"
        )
    )

    // Falls back to English for unknown languages and to the key itself for unknown keys
    fun getText(lang: String, key: String): String {
        // The language code must match an outer key exactly. "tr" selects Turkish, while "TR",
        // "tr-TR" or any other code gets the English table; for example, getText("de", "save")
        // returns "Save". The !! asserts that the "en" entry exists. It is present in the literal
        // above, so this only throws if that entry is removed or renamed. In that case, every
        // lookup with an unknown language would end in a NullPointerException.
        val dict = translations[lang] ?: translations["en"]!!
        // The key lookup is also exact and case-sensitive. A miss returns the key string itself,
        // not null or an empty value, so the result is never null. For example, getText("tr",
        // "save") returns "Kaydet". getText("tr", "Save") returns "Save" only because the key is
        // echoed back; the English table is not consulted. So a key missing from the Turkish table
        // comes back as the raw key, not as its English text.
        return dict[key] ?: key
    }
}
