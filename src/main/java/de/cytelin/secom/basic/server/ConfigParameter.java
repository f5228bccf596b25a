/*
 * Defines the catalogue of configuration keys that the servers read from their Properties files.
 * Each entry ties a key string to the server types that accept it, along with necessary, advanced
 * and internal flags, a default value, an optional set of allowed values and a German description.
 * Three static helpers walk values() in declaration order and use the private supports check to
 * filter by ServerType. validateRequired logs each necessary key that is missing or empty and
 * returns an overall verdict, getParametersFor collects the matching entries into a new list, and
 * printParameters logs them with a Necessary/Optional label. The advanced filter flag has opposite
 * meanings: two helpers take excludeAdvanced, while getParametersFor takes includeAdvanced.
 */
package de.cytelin.secom.basic.server;

import de.syvolio.server.ServerType;
import de.cytelin.secom.basic.Logger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Each constant is built once at class initialisation from its positional arguments: key, server
 * types, necessary, advanced, internal, default, then either an AllowedValues set plus description
 * or only a description. No shown method changes an entry after construction.
 */
@SuppressWarnings("unused")
public enum ConfigParameter {
    // ======================================================================== //
    // General Parameters                                                       //
    // ======================================================================== //
    CP_SRV_PUBLIC_IP("publicIP", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_TURN),
            true, false, false, "", "Die öffentlich zugängliche IP des aktuellen Servers"),
    /**
     * The AllowedValues argument makes this entry use the eight-argument constructor, so its
     * valueType is CP_BOOLEAN. Entries without that argument, such as the public IP entry above,
     * go through the seven-argument constructor and get a null valueType.
     */
    CP_SRV_DEBUG_MODE("debug", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_VER, ServerType.ST_SIG, ServerType.ST_TURN,ServerType.ST_GSM),
            false, false, false, "false", AllowedValues.CP_BOOLEAN,
            "Aktiviert den Debug Modus des Servers um zusätzliche Ausgaben zu erzeugen. Standardwert ist \"false\". Unterstützte Werte: \"true\", \"false\""),
    /**
     * The default "1" is a member of the CP_LOG_LEVEL list this entry points to. Nothing in this
     * enum checks a configured value against that list.
     */
    CP_SRV_LOG_LEVEL("LogLevel", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_VER, ServerType.ST_SIG, ServerType.ST_TURN,ServerType.ST_GSM),
            false, false, false, "1", AllowedValues.CP_LOG_LEVEL,
            "Bestimmt wie detailiert die Log-Ausgabe ist. Standardwert: \"1\". Unterstützte Werte 1,2,3"),
    /**
     * Advanced and not necessary, and only ST_COM lists it. It therefore never fails
     * validateRequired, and getParametersFor returns it only when includeAdvanced is true.
     */
    CP_SRV_PREMIUM_UNTIL("premiumUntil", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "",
            "Aktiviert für alle Syvolio Nutzer (special Editions ausgenommen) Premium bis zum angegebenem Datum. Format: yyyy-MM-dd hh:mm:ss"),
    /**
     * Numeric defaults such as "300" are kept as plain strings. No code here parses or
     * range-checks them, so an unparsable configured value passes validateRequired as long as it
     * is non-empty.
     */
    CP_SRV_SYNC_INTERVAL("syncInterval", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "300", "Gibt das Interval in Sekunden an, in dem ein Nutzer Kontaktsynchronisierungen durchführen kann. (Standarwert: 300)"),
    CP_SRV_MAX_USER("maxUser", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "10000", "Legt fest wieviele Nutzer maximal gleichzeitig auf dem Server angemeldet sein dürfen. Bei Überschreitung des Werts werden, sofern aktiviert, Error-Mails versendet und Loadbalancing tritt in Kraft. Standardwert: 10000"),
    CP_SRV_MIN_FREE_RAM("minFreeRamMb", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "100", "Legt fest wieviel RAM (in MB) immer mindestens auf dem Server verfügbar sein soll. Bei Unterschreitung des Werts werden, sofern aktiviert, Error-Mails versendet und Loadbalancing tritt in Kraft. Standardwert: 100."),
    /**
     * Necessary for ST_COM with an empty default, so validateRequired reports it whenever a COM
     * config omits the key or sets it to an empty string.
     */
    CP_SRV_TURN_IP("TurnServer", Collections.singletonList(ServerType.ST_COM),
            true, false, false, "", "Eine durch Komma getrennte Liste aller Turn-Server IPs (IP1,IP2,...)."),
    /**
     * Only ST_VER lists this key, so it is the one necessary server-list key checked for that
     * type. ST_COM configs never see it.
     */
    CP_SRV_REG_IP("RegServer", Collections.singletonList(ServerType.ST_VER),
            true, false, false, "", "Eine durch Komma getrennt Liste alle Registrierungs-Server IPs (IP1,IP2,...)."),
    /**
     * Advanced and optional for ST_SIG, so validateRequired never reports it whatever the
     * excludeAdvanced flag. printParameters with excludeAdvanced true leaves it out of the
     * listing.
     */
    CP_SRV_GSM_IP("GsmServer", Collections.singletonList(ServerType.ST_SIG),
            false, true, false, "", "Eine durch Komma getrennt Liste alle Gsm-Server IPs (IP1,IP2,...)."),
    /**
     * Necessary for four server types at once. For example, an ST_TURN config that lacks only
     * CertRenewRegServerList still makes validateRequired return false.
     */
    CP_SRV_CERT_RENEW_LIST("CertRenewRegServerList", Arrays.asList(ServerType.ST_COM, ServerType.ST_VER, ServerType.ST_SIG, ServerType.ST_TURN),
            true, false, false, "", "Eine durch Komma getrennt Liste alle Registrierungs-Server IPs (IP1,IP2,...) zum erneuern der des jeweiligen Serverzertifikats."),
    /**
     * A non-empty default does not exempt a necessary key from validation. validateRequired reads
     * only the supplied Properties, never defaultValue, so a config without countryCodeTable is
     * still reported despite the path default.
     */
    CP_SRV_COUNTRY_CODES("countryCodeTable", Arrays.asList(ServerType.ST_REG, ServerType.ST_GSM),
            true, false, false, "/etc/syvolio/countryCodeTable.xls", "Pfad zu einer Excel Datei welche Ländervorwahlen und Ländercodes enthält."),
    /**
     * Port bounds are stored as separate string defaults, giving a range of 4000 to 40000. No code
     * here relates the low bound to the high one.
     */
    CP_SRV_TURN_BOUND_LOW("PortBoundLow", Collections.singletonList(ServerType.ST_TURN),
            false, false, false, "4000", "Gibt den kleinsten Port an den der Turn-Server vergeben kann. Standardwert: 4000."),
    CP_SRV_TURN_BOUND_HIGH("PortBoundHigh", Collections.singletonList(ServerType.ST_TURN),
            false, false, false, "40000", "Gibt den größten Port an den der Turn-Server vergeben kann. Standardwert: 40000."),
    CP_SRV_USE_GROUPS("UseGroups", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "true", AllowedValues.CP_BOOLEAN,
            "Legt fest ob die Gruppenfunktion des AdminPanels aktiviert ist. Standardwert: \"true\". Unterstützte Werte: \"true\", \"false\""),
    /**
     * The 10 - 999999 range appears only in the description text. No AllowedValues set or check in
     * this enum enforces it.
     */
    CP_SRV_GROUP_REFRESH("GroupRefreshTime", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "60", "Legt fest in welchem Intervall (in Sekunden) die Gruppenzugehörigkeit eines Nutzers aktualisiert wird. Standardwert: 60. Unterstützte Werte: 10 - 999999."),
    CP_SRV_CERT_REFRESH("CertCacheRefresh", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "5", "Legt fest wie lange (in Minuten) Nuterzertifikate im Buffer gehalten werden bis sie erneut aus der Datenbank angefragt werden müssen. Standardwert: 5. Unterstützte Werte: 1 - 999999."),
    /**
     * The range 1 - 4 mentioned in the description is not backed by an AllowedValues entry, so
     * this constant's valueType is null.
     */
    CP_SRV_UNCONFIRMED_DATA("MaxUnconfirmedData", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "1", "Legt die initial, serverseitige Größe von übergroßen Nachrichten fest. Dieser Wert wird in der Regel mit dem im Clienten eingestellten Wert ersetzt. Standardwert: 1. Unterstützte Werte: 1 - 4 ( 200kB, 600kB, 4MB, unbegrenzt)."),
    CP_SRV_MSG_LINGER_TIME("MessageLingerTime", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "21", "Legt fest wie lange (in Tagen) Nachrichten auf dem Server gehalten werden bevor sie gelöscht werden. Standardwert 21 Tage"),
    CP_SRV_ALWAYS_PUSH("AlwaysPush", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "false", AllowedValues.CP_BOOLEAN,
            "Wenn aktiviert wird immer Push gesendet unabhängig ob User Online oder nicht"),
    /**
     * Only ST_APS lists this key, and it is necessary there, so every API-server config must set
     * SRV_ID even though the default is "1".
     */
    CP_API_SRV_ID("SRV_ID", Collections.singletonList(ServerType.ST_APS),
            true, false, false, "1", "ID des API-Servers. Muss für jeden API-Server einizgartig sein."),
    /**
     * Combines necessary, a default ("ubuntu") and the CP_OS_TYPE set. The default is one of that
     * set's two strings.
     */
    CP_API_OS_TYPE("OS_Type", Collections.singletonList(ServerType.ST_APS),
            true, false, false, "ubuntu", AllowedValues.CP_OS_TYPE, "Art des OS auf dem dem der API-Server läuft. Aktuell unterstützt: [\"redhat\" - RedHat Linux], [\"ubuntu\" - Ubuntu]"),
    /**
     * The default "0" is stored as text; any comparison with a client version happens outside this
     * enum.
     */
    CP_CLI_MIN_VERSION("minVersion", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "0",
            "Gibt die Versionsnummer an die ein Client mindestens haben muss um sich am Server anzumelden. Standardwert: 0 (keine Midestversion)."),
    // ======================================================================== //
    // DB Parameters                                                            //
    // ======================================================================== //
    CP_DB_PORT("MysqlPort", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_SIG, ServerType.ST_GSM, ServerType.ST_APS),
            true, false, false, "3306", "Legt den Port fest der für die Datenbankverbindung genutzt wird."),
    /**
     * Necessary for five server types with an empty default, so each of those configs must list
     * the database hosts, even when the optional JDBC string below is also set.
     */
    CP_DB_IP("GaleraConnectionString", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_SIG, ServerType.ST_GSM, ServerType.ST_APS),
            true, false, false, "", "Durch Komma getrennte IP Adressen der Datebankserver (IP1,IP2,..)."),
    /**
     * Optional, unlike its neighbours. Because validateRequired checks every entry on its own,
     * setting this string does not relax the necessary host, port, type, name and user keys.
     */
    CP_DB_JDBC_CON_STRING("JdbcConnectionString", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_SIG, ServerType.ST_GSM, ServerType.ST_APS),
            false, false, false, "", "Hier kann der komplette MsSQL JDBC Connection-String angegeben werden (jdbc:sqlserver://...). Ist dieser Wert gesetzt werden andere DB-Properties ignoriert"),
    /**
     * Unlike the surrounding DB entries, this list leaves out ST_GSM, so a GSM config is neither
     * checked nor listed for DbClusterType.
     */
    CP_DB_TYPE("DbClusterType", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_SIG, ServerType.ST_APS),
            true, false, false, "mariadb", AllowedValues.CP_DB_TYPE, "Angabe des verwendete Datenbanksystems. Aktuell unterstützt: [\"mariadb\" - MariaDb/GaleraCluster], [\"mssql\" - MicrosoftSQL]"),
    /**
     * The database-name keys are split by server type: DbDatabase covers ST_COM, ST_REG and
     * ST_APS, DbDatabaseAPD covers ST_COM, ST_SIG and ST_APS, and DbDatabaseGSM below covers
     * ST_GSM only.
     */
    CP_DB_NAME_CS("DbDatabase", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_APS),
            true, false, false, "SeComData", "Name der Syvolio Datenbank."),
    CP_DB_NAME_AP("DbDatabaseAPD", Arrays.asList(ServerType.ST_COM, ServerType.ST_SIG, ServerType.ST_APS),
            true, false, false, "AdminPanelData", "Name der Admin-Panel Datenbank."),
    CP_DB_NAME_GSM("DbDatabaseGSM", Collections.singletonList(ServerType.ST_GSM),
            true, false, false, "SeComData", "Name der GSM Datenbank."),
    CP_DB_USER("DbUser", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_SIG, ServerType.ST_GSM, ServerType.ST_APS),
            true, false, false, "SeCom", "Name des Datenbanknutzers."),
    CP_DB_PASS("DbPass", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_SIG, ServerType.ST_GSM, ServerType.ST_APS),
            true, false, false, "SeCom", "Passwort des Datenbanknutzers."),
    // ======================================================================== //
    // Certificate Parameters                                                   //
    // ======================================================================== //
    CP_CERT_PASS("CertPass", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_VER, ServerType.ST_SIG, ServerType.ST_TURN),
            true, false, false, "", "Passwort für das Serverzertifikat."),
    /**
     * CertPass, CertPath and CertName share the same five server types and are all necessary. A
     * TURN config therefore needs all three, plus publicIP and CertRenewRegServerList, to pass
     * validation.
     */
    CP_CERT_PATH("CertPath", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_VER, ServerType.ST_SIG, ServerType.ST_TURN),
            true, false, false, "", "Pfad zum Serverzertifikat (Wenn im selben Ordner wie die Serveranwendung reicht Dateiname)."),
    CP_CERT_NAME("CertName", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_VER, ServerType.ST_SIG, ServerType.ST_TURN),
            true, false, false, "ServerCert", "Name des Zertifikats (nicht der Dateiname)."),
    /**
     * Both necessary and advanced for ST_REG. With excludeAdvanced true, validateRequired skips it
     * entirely, so a REG config without authorizedCertificate passes this check. With
     * excludeAdvanced false, the same config fails.
     */
    CP_CERT_AUTHORIZED("authorizedCertificate", Collections.singletonList(ServerType.ST_REG),
            true, true, false, "", "Zertifikat in Base64 für die Signierung der Lizenz QR-Codes. Mehrere Zertifikate mit Komma trennen."),
    /**
     * The four root-certificate keys from here on are necessary for ST_SIG only.
     */
    CP_CERT_USER_CA("UserCa", Collections.singletonList(ServerType.ST_SIG),
            true, false, false, "", "Pfad zum Nutzer-Root Zertifikat."),
    CP_CERT_USER_CA_PASS("UserCaPass", Collections.singletonList(ServerType.ST_SIG),
            true, false, false, "", "Passwort für das Nutzer-Root Zertifikat."),
    CP_CERT_SERVER_CA("ServerCa", Collections.singletonList(ServerType.ST_SIG),
            true, false, false, "", "Pfad zum Server-Root Zertifikat."),
    CP_CERT_SERVER_CA_PASS("ServerCaPass", Collections.singletonList(ServerType.ST_SIG),
            true, false, false, "", "Passwort für das Server-Root Zertifikat."),
    // ======================================================================== //
    // Mail Parameters                                                          //
    // ======================================================================== //
    CP_MAIL_USE("errorMailUse", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG),
            false, false, false, "false", AllowedValues.CP_BOOLEAN,
            "Legt fest ob der Server im Fehlerfall E-Mails versendet. Standardwert ist \"false\". Unterstützte Werte: \"true\", \"false\""),
    /**
     * Points to CP_MAIL_AUTH, whose two strings match the default "LOGIN" and the alternative
     * named in the description.
     */
    CP_MAIL_MODE("errorMailMode", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG),
            false, false, false, "LOGIN", AllowedValues.CP_MAIL_AUTH,
            "Legt fest welche Authentifizierungs Methode verwendet wird. Standardwert ist \"LOGIN\". Unterstützte Werte: \"LOGIN\", \"NTLM\""),
    CP_MAIL_NTLM_DOMAIN("errorMailNtlmDomain", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG),
            false, false, false, "", "Legt die Domain fest welche im NTLM Modus verwendet wird."),
    /**
     * From this key on, the mail entries also list ST_GSM, while errorMailUse, errorMailMode and
     * errorMailNtlmDomain above cover only ST_COM and ST_REG.
     */
    CP_MAIL_USER("errorMailUser", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "", "Bestimmt die Absenderadresse der Error-Mail."),
    CP_MAIL_PASS("errorMailPassword", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "", "Passwort für die Anmeldung am SMTP-Server."),
    CP_MAIL_SMTP_HOST("errorSmtpHost", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "", "IP oder URL des SMTP-Servers."),
    CP_MAIL_SMTP_PORT("errorSmtpPort", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "25", "Port des SMTP-Servers."),
    /**
     * The default holds several protocol names separated by spaces, stored as one string, unlike
     * the comma-separated lists used by other keys.
     */
    CP_MAIL_SMTP_TLS("errorSmtpTLS", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "TLSv1.3 TLSv1.2 TLSv1.1 TLSv1", "Durch Leerzeichen getrennt Lits der Erlaubten SMT Protokolle. Verfübare Werte: TLSv1.3 TLSv1.2 TLSv1.1 TLSv1 SSLv3 SSLv2Hello"),
    CP_MAIL_FROM("errorFromMail", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "", "Mail Adresse des Senders."),
    CP_MAIL_TO("errorToMail", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "", "Mail Adresse des Empfängers. Angabe von mehreren Adressen möglich (Adresse1,Adresse2,..)."),
    CP_MAIL_CC("errorCcMail", Arrays.asList(ServerType.ST_COM, ServerType.ST_REG, ServerType.ST_GSM),
            false, false, false, "", "Mail Adresse des CC Empfängers. Angabe von mehreren Adressen möglich (Adresse1,Adresse2,..)."),
    /**
     * Only ST_COM lists this recipient key, unlike the other mail recipient entries, which include
     * ST_REG and ST_GSM.
     */
    CP_MAIL_FEEDBACK_ONLY("errorCcMailFeedback", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Mail Adresse des CC Empfängers. Empfängt nur Feedback Nachrichten. Angabe von mehreren Adressen möglich (Adresse1,Adresse2,..)."),
    // ======================================================================== //
    // Push Parameters                                                          //
    // ======================================================================== //
    CP_PUSH_WIN_SID("WINDOWS_SID", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Windows Phone Clienten kann hier der Secret Identifier für den Versand von Push-Benachrichtigungen angegeben werden."),
    /**
     * Every push entry from here down is listed for ST_COM only, and none is necessary, so push
     * settings never make validateRequired fail.
     */
    CP_PUSH_WIN_SECRET("WINDOWS_CLIENT_SECRET", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Windows Phone Clienten kann hier der Secret Key für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_BB_PASSWORD("BlackberryPassword", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Blackberry Clienten kann hier das Passwort für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_BB_APP_ID("BlackberryAppId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Blackberry Clienten kann hier die APP ID für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_BB_URL("BlackberryUrl", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Blackberry Clienten kann hier die URL des Push Services angegeben werden."),
    CP_PUSH_ANDROID_KEY("AndroidPushKey", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Android Clienten kann hier der Push Key (GCM) für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_ANDROID_KEY_FCM("AndroidPushKeyFcm", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Android Clienten kann hier der Push Key (FCM) für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_ANDROID_SENDER("AndroidPushSenderId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von Android Clienten kann hier die SenderID für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_IOS_TOPIC("IOSPushTopic", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von iOS Clienten muss hier der Paketname des jeweils genutzten Clienten eingetragen werden."),
    /**
     * The per-app topic and certificate variants are advanced, while the base topic and token keys
     * are not. getParametersFor with includeAdvanced false returns the base keys without these
     * variants.
     */
    CP_PUSH_IOS_TOPIC_AWO("IOSPushTopicAwo", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "", "Bei Verwendung von iOS Clienten muss hier der Paketname des jeweils genutzten Clienten eingetragen werden."),
    CP_PUSH_IOS_TOPIC_MOBILI("IOSPushTopicMobilisec", Collections.singletonList(ServerType.ST_COM),
            false, true, false,"", "Bei Verwendung von iOS Clienten muss hier der Paketname des jeweils genutzten Clienten eingetragen werden."),
    CP_PUSH_IOS_TOKEN("IOSPushToken", Collections.singletonList(ServerType.ST_COM),
            false, false, false,"", "Das Push Token File für Syvolio im p8 Format."),
    CP_PUSH_IOS_TOKEN_KEYID("IOSPushTokenKeyId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Die Key ID zur Verwendung mit der Token Authentifizierung für Syvolio."),
    CP_PUSH_IOS_TOKEN_TEAMID("IOSPushTokenTeamId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Die Team ID zur Verwendung mit der Token Authentifizierung für Syvolio."),
    CP_PUSH_IOS_TOKEN_AWO("IOSPushTokenAwo", Collections.singletonList(ServerType.ST_COM),
            false, false, false,"", "Das Push Token File für Syvolio-Awo im p8 Format."),
    CP_PUSH_IOS_TOKEN_AWO_KEYID("IOSPushTokenAwoKeyId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Die Key ID zur Verwendung mit der Token Authentifizierung für Syvolio-Awo."),
    CP_PUSH_IOS_TOKEN_AWO_TEAMID("IOSPushTokenAwoTeamId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Die Team ID zur Verwendung mit der Token Authentifizierung für Syvolio-Awo."),
    CP_PUSH_IOS_TOKEN_MOBILI("IOSPushTokenMobili", Collections.singletonList(ServerType.ST_COM),
            false, false, false,"", "Das Push Token File für Mobilisec im p8 Format."),
    CP_PUSH_IOS_TOKEN_MOBILI_KEYID("IOSPushTokenMobiliKeyId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Die Key ID zur Verwendung mit der Token Authentifizierung für Mobilisec."),
    CP_PUSH_IOS_TOKEN_MOBILI_TEAMID("IOSPushTokenMobiliTeamId", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Die Team ID zur Verwendung mit der Token Authentifizierung für Mobilisec."),
    /**
     * The default "Production" matches the capitalisation of the CP_IOS_PUSH_ENV strings exactly.
     */
    CP_PUSH_IOS_TOKEN_ENV("IOSPushTokenEnv", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "Production", AllowedValues.CP_IOS_PUSH_ENV,"Push Umgebung. Unterstützte Werte: Sandbox, Production"),
    CP_PUSH_IOS_CERT_PASS("IOSPushCertPass", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von iOS Clienten kann hier des Zertifikatspasswort für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_IOS_CERT("IOSPushCertPath", Collections.singletonList(ServerType.ST_COM),
            false, false, false, "", "Bei Verwendung von iOS Clienten kann hier des Zertifikat für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_IOS_CERT_MOBILI("IOSPushCertMobiliPath", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "", "Bei Verwendung von iOS Clienten kann hier des Zertifikat für den Versand von Push-Benachrichtigungen angegeben werden."),
    CP_PUSH_IOS_CERT_AWO("IOSPushCertAwoPath", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "", "Bei Verwendung von iOS Clienten kann hier des Zertifikat (AWO App) für den Versand von Push-Benachrichtigungen angegeben werden."),
    /**
     * A boolean-style flag with default "false" but no AllowedValues argument, so its valueType is
     * null, unlike the CP_BOOLEAN entries.
     */
    CP_PUSH_DEBUG("PushDebug", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "false", "Aktiviert den Debug Modus für Push Notifications, welcher keine aktiven Push-Manager benötigt."),
    // ======================================================================== //
    // Sms Parameters                                                           //
    // ======================================================================== //
    CP_SMS_BULK_URL("webBulktradeGsmHttps", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "URL zur Bulktrade API."),
    /**
     * Like every entry in the SMS group, this one is advanced, optional and listed for ST_GSM
     * only. None of these keys can fail validateRequired, and getParametersFor returns them only
     * with includeAdvanced true.
     */
    CP_SMS_BULK_POST("webBulktradeGsmPost", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Bulktrade POST Kommando mit Platzhaltern."),
    CP_SMS_BULK_KEY("webBulktradeGsmKey", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Bulktrade Key für die Authentifizierung."),
    CP_SMS_EASYBELL_URL("webEasybellUrl", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Easybell API Url."),
    CP_SMS_EASYBELL_USER("webEasybellUser", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Easybell Username"),
    CP_SMS_EASYBELL_PASS("webEasyBellPass", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Easybell Password"),
    CP_SMS_TWILIO_ACCOUNT_ID("webTwilioAccountSID", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Twilio Account SID"),
    CP_SMS_TWILIO_AUTH_TOKEN("webTwilioAuthToken", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Twilio Auth Token"),
    /**
     * The description is in English, unlike most others. printParameters logs whichever text is
     * stored.
     */
    CP_SMS_TWILIO_MESSAGING_ID("webTwilioMessagingSID", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "SID of the Twilio Messaging Service to use for sending SMS"),
    CP_SMS_BEEP_URL("webBeepsendGsmHttps", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "URL zur Beepsend API."),
    CP_SMS_BEEP_POST("webBeepsendGsmPost", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Beepsend POST Kommando mit Platzhaltern."),
    CP_SMS_BEEP_USER("webBeepsendGsmUser", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Beepsend Nutzername für die Authentifizierung."),
    CP_SMS_BEEP_PASS("webBeepsendGsmPass", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Beepsend Passwort für die Authentifizierung."),
    CP_SMS_NIMBOW_URL("webNimbowGsmHttps", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "URL zur Nimbow API"),
    CP_SMS_NIMBOW_POST("webNimbowGsmPost", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Nimbow POST Kommando mit Platzhaltern."),
    CP_SMS_NIMBOW_KEY("webNimbowGsmKey", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Nimbow Key für die Authentifizierung."),
    CP_SMS_BLACKLIST("countryCodeBlacklist", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Laendervorwahlen an welche keine SMS geschickt werden soll. Angabe ohne + (z.b. 49,42)"),
    /**
     * The default here is an empty string rather than a number. validateRequired never looks at
     * defaults, so this only matters to code that reads getDefaultValue.
     */
    CP_SMS_LIMIT("smsLimitPerDay", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Anzahl der SMS die pro Tag an die selbe Nummer geschickt werden können. Default Wert 5"),
    /**
     * One of the few advanced entries that carries an AllowedValues set (CP_BOOLEAN).
     */
    CP_SMS_FORCE_SIM("forceSim", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "false", AllowedValues.CP_BOOLEAN,"Wenn true verwende nur SIM-Karten zum SMS Versand. (Default false) "),
    /**
     * The SMS server settings come in two numbered groups, each with IP, port and key entries,
     * declared as separate constants with no link between them in this enum.
     */
    CP_SMS_API_IP_1("smsApiIP1", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "IP des SMS Servers"),
    CP_SMS_API_PORT_1("smsApiPort1", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Port des SMS Servers"),
    CP_SMS_API_KEY_1("smsApiKey1", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Auth Key des SMS Servers"),
    CP_SMS_API_IP_2("smsApiIP2", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "IP des SMS Servers"),
    CP_SMS_API_PORT_2("smsApiPort2", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Port des SMS Servers"),
    CP_SMS_API_KEY_2("smsApiKey2", Collections.singletonList(ServerType.ST_GSM),
            false, true, false, "", "Auth Key des SMS Servers"),
    // ======================================================================== //
    // Billing Parameters                                                       //
    // ======================================================================== //
    CP_BILL_SANDBOX_USER("sandboxPhonenumbers", Collections.singletonList(ServerType.ST_REG),
            false, true, false, "", "Eine durch Komma getrennt Liste von Testnummern zum Testen von in App käufen (MobilNr1,MobilNr2,...)"),
    /**
     * The billing key entries here are necessary and advanced for ST_REG. As with
     * authorizedCertificate, they are enforced only when validateRequired runs with
     * excludeAdvanced false.
     */
    CP_BILL_GOOGLE_PRIV_KEY("googlePrivateKeyPath", Collections.singletonList(ServerType.ST_REG),
            true, true, false, "", "Privater Schlüssel zum Authentifiziren von Käufen."),
    CP_BILL_GOOGLE_MAIL("googleEmailAddress", Collections.singletonList(ServerType.ST_REG),
            true, true, false, "", "Mail Adresse zum Authentifiziren von Käufen."),
    CP_BILL_GOOGLE_LIC_KEY("googleLicenseKey", Collections.singletonList(ServerType.ST_REG),
            true, true, false, "", "Öffentlicher Schlüssel zum Authentifiziren von Käufen."),
    /**
     * Necessary despite a non-empty default, so the key must still appear in a REG config that is
     * validated with advanced entries included.
     */
    CP_BILL_GOOGLE_PCK_NAME("googlePackageName", Collections.singletonList(ServerType.ST_REG),
            true, true, false, "de.syvolio", "Packetname der Syvolio-App"),
    CP_BILL_REJECTED_LIC_ID("RejectedLicenseId", Collections.singletonList(ServerType.ST_REG),
            false, true, false, "", "Eine durch Komma getrennte Liste von ID´s die von In-App-Käufen ausgeschlossen sind."),
    // ======================================================================== //
    // Feedback Parameters                                                      //
    // ======================================================================== //
    CP_FEEDBACK_ACTIVATE("sendFeedback", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "false", AllowedValues.CP_BOOLEAN, "Aktiviert das tägliche Senden von eingegangenen Feedback per E-Mail. Werte true / false"),
    /**
     * The time format described is not checked here. An empty default with necessary false means
     * an absent key is simply not reported.
     */
    CP_FEEDBACK_TIME("sendFeedbackTime", Collections.singletonList(ServerType.ST_COM),
            false, true, false, "", "Legt den Zeitpunkt der täglichen Zustellung von Feedback Nachrichten fest. Format hh:mm (24h) z.B: 23:30"),
    // ======================================================================== //
    // White List Parameters                                                    //
    // ======================================================================== //
    CP_WHITE_VERIFY_CON("allowedVerifyServer", Collections.singletonList(ServerType.ST_REG),
            false, false, false, "", "Eine durch Komma getrennt Liste zum Whitelisten von eingehenden Verify-Server Verbindungen. Bei nicht gesetzten oder leerem Wert ist Whitelist deaktiviert."),
    /**
     * The last constant, closed by the semicolon. The empty default pairs with the description's
     * rule that an empty value disables the whitelist, which is a reading made outside this enum.
     */
    CP_WHITE_COM_CON("allowedComServer", Collections.singletonList(ServerType.ST_TURN),
            false, false, false, "", "Eine durch Komma getrennt Liste zum Whitelisten von eingehenden Com-Server Verbindungen. Bei nicht gesetzten oder leerem Wert ist Whitelist deaktiviert.");


    /**
     * Chosen for constants that pass an AllowedValues argument as the seventh of eight arguments.
     * The serverTypes list is stored as given, so entries hold the fixed-size or singleton lists
     * built inline above.
     */
    ConfigParameter(String key, List<ServerType> serverTypes, boolean necessary, boolean advanced, boolean internal,
                    String defaultValue, AllowedValues valueType, String description) {
        this.key = key;
        this.serverTypes = serverTypes;
        this.necessary = necessary;
        this.advanced = advanced;
        this.internal = internal;
        this.defaultValue = defaultValue;
        this.valueType = valueType;
        this.description = description;
    }

    /**
     * Chosen for the seven-argument constants. valueType is set to null explicitly, so
     * getValueType returns null for every entry declared this way.
     */
    ConfigParameter(String key, List<ServerType> serverTypes, boolean necessary, boolean advanced,
                    boolean internal,String defaultValue, String description) {
        this.valueType = null;
        this.key = key;
        this.serverTypes = serverTypes;
        this.necessary = necessary;
        this.advanced = advanced;
        this.internal=internal;
        this.defaultValue = defaultValue;
        this.description = description;
    }

    /**
     * Checks every entry that supports serverType and, unless skipped as advanced, is necessary.
     * It logs each one whose key is absent or empty and keeps going instead of stopping at the
     * first failure. Example for ST_TURN: ten entries match, five are necessary (publicIP,
     * CertRenewRegServerList, CertPass, CertPath, CertName), and missing any of them yields false.
     * Properties.getProperty also consults any default Properties chained into the argument.
     */
    public static boolean validateRequired(Properties properties, ServerType serverType, boolean excludeAdvanced) {
        ConfigParameter[] parameters = ConfigParameter.values();
        boolean valid = true;
        for (ConfigParameter parameter : parameters) {
            // Skips entries whose server-type list lacks this type. Without this check, keys meant
            // for other servers would be demanded.
            if (!parameter.supports(serverType))
                continue;

            // Advanced entries are skipped before the necessary test, so a necessary-and-advanced
            // entry is not enforced when excludeAdvanced is true.
            if (excludeAdvanced && parameter.advanced)
                continue;

            if (parameter.isNecessary()){
                String property = properties.getProperty(parameter.getKey());
                // An empty string counts as unset, so a line like "DbUser=" fails the same way as
                // a missing line. Keys are matched case-sensitively, as Properties stores them in
                // a hash table.
                if (property == null || property.isEmpty()){
                    Logger.log("Necessary Parameter not set in " + serverType.getConfigFile() + ": " +
                                parameter.getKey() + " - " + parameter.getDescription());
                    // Only clears the flag. The loop continues so that every missing necessary key
                    // is logged in one pass.
                    valid = false;
                }
            }
        }
        // Stays true when serverType supports no necessary entries at all, for example when none
        // match.
        return valid;
    }

    /**
     * Builds a new mutable ArrayList on each call, in declaration order. Callers may change it
     * without affecting the enum. Note the flag here means include, the opposite of the
     * excludeAdvanced parameter used by the other helpers.
     */
    public static List<ConfigParameter> getParametersFor(ServerType serverType, boolean includeAdvanced){
        List<ConfigParameter> list = new ArrayList<ConfigParameter>();
        for(ConfigParameter parameter : ConfigParameter.values()) {
            if (!parameter.supports(serverType))
                continue;

            // With includeAdvanced false, advanced entries are dropped whether or not they are
            // necessary. For ST_GSM, that removes every SMS entry.
            if (parameter.isAdvanced() && !includeAdvanced)
                continue;

            list.add(parameter);
        }
        return list;
    }

    /**
     * Uses List.contains, which compares with equals, over the list fixed in the constant's
     * declaration.
     */
    private boolean supports(ServerType serverType){
        return serverTypes.contains(serverType);
    }

    /**
     * Writes one header line and then one line per matching entry, in declaration order. It
     * applies the same server-type and advanced filters as validateRequired, so the listing shows
     * exactly the keys that validation would consider.
     */
    public static void printParameters(ServerType serverType, boolean excludeAdvanced) {
        Logger.log("The following Parameters are Needed/Supported");
        for(ConfigParameter parameter : ConfigParameter.values()) {
            if (!parameter.supports(serverType))
                continue;

            if (excludeAdvanced && parameter.isAdvanced())
                continue;

            // The label comes from necessary alone, so an advanced necessary entry is shown as
            // Necessary when excludeAdvanced is false.
            Logger.log("    " + parameter.getKey() + " - " +
                    (parameter.isNecessary() ? "Necessary" : "Optional") +  " - " + parameter.getDescription());
        }
    }

    /**
     * The exact string looked up in the Properties file; matching is case-sensitive, so "LogLevel"
     * and "loglevel" are different keys.
     */
    private String key;
    /**
     * Server types for which this key is checked, listed and printed; an entry applies to a type
     * only if it appears here.
     */
    private List<ServerType> serverTypes;
    /**
     * Read by validateRequired to decide which keys must be present and non-empty, and by
     * printParameters for the Necessary/Optional label.
     */
    private boolean necessary;
    /**
     * Marks entries that the helpers can filter out through their excludeAdvanced or
     * includeAdvanced argument.
     */
    private boolean advanced;
    /**
     * Every constant declared above passes false here, so isInternal returns false for all of
     * them. No helper in this enum reads it.
     */
    private boolean internal;
    /**
     * Held only for callers of getDefaultValue; the helpers here never substitute it for a missing
     * property.
     */
    private String defaultValue;
    /**
     * Null for entries built with the seven-argument constructor.
     */
    private AllowedValues valueType;
    private String description;

    /**
     * Returns null for entries without an allowed-value set, so callers must check before calling
     * getValues.
     */
    public AllowedValues getValueType() {
        return valueType;
    }
    public String getDefaultValue() { return defaultValue; }
    public String getDescription() {
        return description;
    }
    public String getKey() {
        return key;
    }
    public boolean isInternal() {
        return internal;
    }
    public boolean isAdvanced() {
        return advanced;
    }
    public boolean isNecessary() {
        return necessary;
    }

    /**
     * Fixed sets of accepted strings, each kept as a fixed-size list in the order given.
     * Comparison against them is exact and case-sensitive wherever List.contains is used.
     */
    private enum AllowedValues{
        CP_BOOLEAN(Arrays.asList("true", "false")),
        CP_LOG_LEVEL(Arrays.asList("1", "2", "3", "4")),
        CP_OS_TYPE(Arrays.asList("redhat", "ubuntu")),
        CP_DB_TYPE(Arrays.asList("mariadb", "mssql")),
        CP_TEST(Arrays.asList("TestOpt1", "TestOpt3", "TestOpt3", "TestOpt4")),
        CP_MAIL_AUTH(Arrays.asList("LOGIN", "NTLM")),
        CP_IOS_PUSH_ENV(Arrays.asList("Sandbox", "Production"));

        /**
         * Built from Arrays.asList, so the list cannot grow or shrink.
         */
        private List<String> values;
        AllowedValues(List<String> values) {
            this.values = values;
        }

        public List<String> getValues() {
            return values;
        }
    }
}
