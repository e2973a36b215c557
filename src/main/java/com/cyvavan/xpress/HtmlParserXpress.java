package com.cyvavan.xpress;

import android.content.Context;
import android.util.TypedValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Substitutes placeholders in an HTML template with values from the app data JSON. The parse
 * methods change html in place, so call getParsedHtml after them.
 */
class HtmlParserXpress {

    private Context context;
    private String html;
    private JSONObject appDataParsed;

    // Constructor
    HtmlParserXpress(Context context, String html, JSONObject appDataParsed){
        this.context = context;
        this.html = html;
        this.appDataParsed = appDataParsed;
    }


    /**
     * A missing key gives "", so the matching placeholder is replaced by empty text.
     */
    String getData(String data) {
        try {
            return appDataParsed.getString(data);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Empty data gives "" with no empty tag, e.g. nav_h1 "Tienda" gives "<h1>Tienda</h1>".
     */
    private String getDataWithinTag(String openTag, String data, String closeTag){

        if(getData(data).isEmpty()) {
            return "";
        } else {
            return openTag + getData(data) + closeTag;
        }
    }

    /**
     * Non-numeric input such as "undefined" or "" gives 0. The minimum purchase price then becomes
     * "var minimumPurchasePrice = 0".
     */
    private int StringToInt(String str){
        try{
            return Integer.parseInt(str);
        } catch (NumberFormatException e){
            // Esto se hizo para evitar crashes con:
            // minimumpurchaseprice : Error: {"message":"failed to parse field [minimumpurchaseprice]","type":"mapper_parsing_exception","reason":"For input string: \"undefined\"","caused_by":{"type":"number_format_exception","reason":"For input string: \"undefined\""}
            return 0;
        }
    }

    void parseGeneralHtml(){
        // Siempre debe tener que ser isDebug = false en la versión liberada para evitar errores
        html = html.replace("var isDebug = true;", "var isDebug = false;");

        html = html.replace("#generic#", context.getString(R.string.virtualname));
        html = html.replace("var(--colorPrimary)", getData("colorPrimary"));
        html = html.replace("var(--colorPrimaryDark)", getData("colorPrimaryDark"));
        html = html.replace("var(--colorPrimaryLight)", getData("colorPrimaryLight"));
        html = html.replace("var(--colorAccent)", getData("colorAccent"));

        // Actualizaciones de xpress
        String xpress_updates = getData("xpress_updates");
        String nondefault_updates = getData("nondefault_updates");
        String removable_updates = getData("removable_updates");
        // e.g. nondefault "a,b" and removable "c" give "a,b,c".
        String all_eventual_updates = nondefault_updates + "," + removable_updates;

        // Removiendo actualizaciones que no deberían de estar en el html
        for(String update: all_eventual_updates.split(",")) {
            // contains is a substring match, so an update "pay" is kept when xpress_updates lists
            // "paypal". An empty xpress_updates removes every listed update.
            if(!xpress_updates.contains(update) || getData("xpress_updates").equals("") ){
                String new_code_start_tag = "<!-- start-update-" + update + " -->";
                String new_code_end_tag = "<!-- end-update-" + update + " -->";

                // Borrar el codigo de la actualizaciones que no debe estar contenida
                while(html.contains(new_code_start_tag)){
                    // Removes everything from the start marker through the end marker. Each start
                    // marker needs its end marker after it, and the loop repeats until no start
                    // marker remains.
                    html = html.replace(html.substring(html.indexOf(new_code_start_tag),
                            html.indexOf(new_code_end_tag) + new_code_end_tag.length()),
                            "");
                }
            }
        }
    }

    void parseProductosHtml(){
        // Obteniendo el tamaño del action bar para redimensionar el layout de la página con los productos
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight =  TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            // Converts pixels to dp, e.g. 168 px at density 3.0 gives 56, written into the CSS as
            // "56px".
            actionBarHeight = (int)(actionBarHeight / context.getResources().getDisplayMetrics().density);
        }

        // Variable css que almacena la altura del action bar
        html = html.replace("var(--ActionBarHeight)", actionBarHeight + "px");

        // Variable css que almacena el calc que resulta de restar <?100%> - actionBarHeight
        html = html.replace("var(--calcActionBarHeight)", "calc(100% - "+actionBarHeight+"px)");

        // Titulo en el ActionBar ( action_bar_title en css )
        boolean hideabt = getData("logoactionbar_hideabt").equals("1");
        // Only the value "1" hides the title; anything else puts in the app title.
        html = html.replace("Mi Negocio Xpress", hideabt ? "" : context.getString(R.string.title_activity_main));


        // Title en el slide menu y footer del slide menu
        String html_tags =
                getDataWithinTag("<h1>", "nav_h1", "</h1>") +
                getDataWithinTag("<p class='tel'>", "nav_p.tel", "</p>") +
                getDataWithinTag("<p>", "nav_p", "</p>") +
                getDataWithinTag("<h3>", "nav_h3", "</h3>") ;

        html = html.replace("#NAVDATA#", html_tags);

        // Logo en el ActionBar
        html = html.replace("#LOGOACTIONBAR#", getDataWithinTag("<img src=\"http://", "logoactionbar", "\"> "));

        // Logo en el side menú
        html = html.replace("#LOGOSLIDEMENU#", getDataWithinTag("<img src=\"http://", "logoslidemenu", "\"> "));

        // Footer en el contactdialog
        html = html.replace("#CONTACTDIALOG#", getData("contactdialog"));

        // Texto del dialogo de entrega
        html = html.replace("#RADIOENTREGA#", getData("radioentregadialog_text"));

        // Precio mínimo de compra para el alert mínimo de compra
        html = html.replaceAll("var minimumPurchasePrice", "var minimumPurchasePrice = "+StringToInt(getData("minimumpurchaseprice")));

        // Seccion info: ¿Cómo es el sistema?
        html = html.replace("#COMOESELSISTEMATEXT#", getData("comoeselsistemaseccioninfo_text"));

        // Seccion info: ¿Quiénes somos?
        html = html.replace("#QUIENESSOMOSTEXT#", getData("quienessomosseccioninfo_text"));

        // Seccion info: Misión, visión y valores
        html = html.replace("#MISIONTEXT#", getData("misionseccioninfo_text"));

        // Seccion info: Sistema de membresía
        html = html.replace("#SISTEMADEMEMBRESIATEXT#", getData("sistemademembresiaseccioninfo_text"));

        // Seccion info: Ser socio distribuidor
        html = html.replace("#SOCIODISTRIBUIDORTEXT#", getData("sociodistribuidorseccioninfo_text"));

        // Seccion info: Ser distribuidor
        html = html.replace("#DISTRIBUIDORTEXT#", getData("distribuidorseccioninfo_text"));

        // Menu: iconos redes sociales y otros links
        try {
            // Parseo y creado de iconos para el menu
            String menucontacticons_json = getData("menucontacticons_json");

            // A missing key gives "", which fails to parse and lands in the catch. Expected shape:
            // {"k":{"fa-icon":"…","href":"…"}}.
            JSONObject menuContactIconsJsonObject = new JSONObject(menucontacticons_json);
            Iterator<String> keys = menuContactIconsJsonObject.keys();

            StringBuilder ul = new StringBuilder("<p>Contactanos:</p>");
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject link = (JSONObject) menuContactIconsJsonObject.get(key);

                ul.append("<a class=\"");
                ul.append(link.getString("fa-icon"));
                ul.append("\" href=\"");
                ul.append(link.getString("href"));
                ul.append("\"></a>");
            }
            html = html.replace("#MENUICONS#", ul.toString());
        } catch (JSONException e) {
            // One malformed entry drops the whole icon list, not just that entry.
            html = html.replaceAll("#MENUICONS#", "");
        }
    }

    void parseCheckoutHtml(){
        html = html.replace("#PDC_LOC#", getData("paydeliverycustom_ubicacion"));
        html = html.replace("#NROCUENTA#", getData("depositotransferenciabutton_nrocuenta"));
        html = html.replace("#CBUBANCO#", getData("depositotransferenciabutton_cbubanco"));

        // Advertencia en checkout.html
        html = html.replace("<span class='advertence'></span>", getDataWithinTag("<span class='advertence'>", "checkoutadvertence_text", "</span>"));

        // Precio del recargo por MercadoPago
        html = html.replace("#RECARGOMP#", getData("recargomercadopago_porcentaje") + "%");

        // Permisos de pagos habilitados por el servidor
        String css_string = "";
        // Only the literal "false" hides a button, so a missing key leaves it visible.
        if(getData("pagar_efectivo").equals("false") ){
            css_string = css_string + "#btnPagoEfectivo { display: none; }\n";
        }
        if(getData("pagar_mercadopago").equals("false")){
            css_string = css_string + "#btnPagoMP { display: none; }\n";
        }

        // Insertar el css en el marcador .android-regexable{}
        html = html.replace(".android-regexable{}", css_string);
    }

    /**
     * Holds the result of every parse method called so far.
     */
    String getParsedHtml() {
        return html;
    }
}
