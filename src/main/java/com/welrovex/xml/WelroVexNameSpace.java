/*
 * Pairs XML name strings with fixed int codes. initNameSpace passes each string, with its NM_
 * constant, to the addName method of the XMLNameSpace it is given. The constants fall into two
 * numeric bands: a low band from 1 to 356 and a metadata band from 4097 to 4169, with the metadata
 * band bracketed by METADATA_NM_START and METADATA_NM_END. The order of the addName calls does not
 * follow the numeric order everywhere, so no code may rely on call position to derive a code.
 */
package com.welrovex.xml;

/**
 * Has only static members and no instance state. The constants can be read without calling
 * initNameSpace, but only initNameSpace hands the string-to-code pairs to a namespace object.
 */
public class WelroVexNameSpace
{
	/**
	 * Passes each pair to aNameSpace in turn; the int codes it passes are the constants declared
	 * below, so changing a constant changes what the namespace receives. A null aNameSpace makes
	 * the first addName call throw NullPointerException, which the catch below prints, so nothing
	 * is passed and the method still returns normally.
	 */
	public static void initNameSpace(XMLNameSpace aNameSpace)
	{
    // One try block covers every call, so the first addName call that throws ends the whole
    // sequence. For example, if the call for "div" threw, the calls for "dl" and every later name
    // would never run, while "a" through "dir" would already have been passed.
    try
    {
      // HTML element names take codes 1 to 75, and in this block the calls follow that numeric
      // order exactly, one code per name. Element names placed elsewhere in the method, such as
      // "li" (214), "body" (217) and "html" (315), do not fall in 1 to 75.
      aNameSpace.addName("a"         , NM_a         );
      aNameSpace.addName("abbr"      , NM_abbr      );
      aNameSpace.addName("acronym"   , NM_acronym   );
      aNameSpace.addName("address"   , NM_address   );
      aNameSpace.addName("applet"    , NM_applet    );
      aNameSpace.addName("basefont"  , NM_basefont  );
      aNameSpace.addName("b"         , NM_b         );
      aNameSpace.addName("bdo"       , NM_bdo       );
      aNameSpace.addName("big"       , NM_big       );
      aNameSpace.addName("blockquote", NM_blockquote);
      aNameSpace.addName("br"        , NM_br        );
      aNameSpace.addName("button"    , NM_button    );
      aNameSpace.addName("caption"   , NM_caption   );
      aNameSpace.addName("center"    , NM_center    );
      aNameSpace.addName("cite"      , NM_cite      );
      aNameSpace.addName("code"      , NM_code      );
      aNameSpace.addName("col"       , NM_col       );
      aNameSpace.addName("colgroup"  , NM_colgroup  );
      aNameSpace.addName("del"       , NM_del       );
      aNameSpace.addName("dfn"       , NM_dfn       );
      aNameSpace.addName("dir"       , NM_dir       );
      aNameSpace.addName("div"       , NM_div       );
      aNameSpace.addName("dl"        , NM_dl        );
      aNameSpace.addName("em"        , NM_em        );
      aNameSpace.addName("font"      , NM_font      );
      aNameSpace.addName("form"      , NM_form      );
      aNameSpace.addName("fieldset"  , NM_fieldset  );
      aNameSpace.addName("h1"        , NM_h1        );
      aNameSpace.addName("h2"        , NM_h2        );
      aNameSpace.addName("h3"        , NM_h3        );
      aNameSpace.addName("h4"        , NM_h4        );
      aNameSpace.addName("h5"        , NM_h5        );
      aNameSpace.addName("h6"        , NM_h6        );
      aNameSpace.addName("hr"        , NM_hr        );
      aNameSpace.addName("i"         , NM_i         );
      aNameSpace.addName("iframe"    , NM_iframe    );
      aNameSpace.addName("input"     , NM_input     );
      aNameSpace.addName("ins"       , NM_ins       );
      aNameSpace.addName("img"       , NM_img       );
      aNameSpace.addName("isindex"   , NM_isindex   );
      aNameSpace.addName("kbd"       , NM_kbd       );
      aNameSpace.addName("label"     , NM_label     );
      aNameSpace.addName("link"      , NM_link      );
      aNameSpace.addName("map"       , NM_map       );
      aNameSpace.addName("menu"      , NM_menu      );
      aNameSpace.addName("meta"      , NM_meta      );
      aNameSpace.addName("noscript"  , NM_noscript  );
      aNameSpace.addName("object"    , NM_object    );
      aNameSpace.addName("ol"        , NM_ol        );
      aNameSpace.addName("p"         , NM_p         );
      aNameSpace.addName("pre"       , NM_pre       );
      aNameSpace.addName("q"         , NM_q         );
      aNameSpace.addName("s"         , NM_s         );
      aNameSpace.addName("samp"      , NM_samp      );
      aNameSpace.addName("script"    , NM_script    );
      aNameSpace.addName("select"    , NM_select    );
      aNameSpace.addName("small"     , NM_small     );
      aNameSpace.addName("span"      , NM_span      );
      aNameSpace.addName("strike"    , NM_strike    );
      aNameSpace.addName("strong"    , NM_strong    );
      aNameSpace.addName("style"     , NM_style     );
      aNameSpace.addName("sub"       , NM_sub       );
      aNameSpace.addName("sup"       , NM_sup       );
      aNameSpace.addName("table"     , NM_table     );
      aNameSpace.addName("tbody"     , NM_tbody     );
      aNameSpace.addName("td"        , NM_td        );
      aNameSpace.addName("textarea"  , NM_textarea  );
      aNameSpace.addName("tfoot"     , NM_tfoot     );
      aNameSpace.addName("th"        , NM_th        );
      aNameSpace.addName("thead"     , NM_thead     );
      aNameSpace.addName("tr"        , NM_tr        );
      aNameSpace.addName("tt"        , NM_tt        );
      aNameSpace.addName("u"         , NM_u         );
      aNameSpace.addName("ul"        , NM_ul        );
      aNameSpace.addName("var"       , NM_var       );

      // Calls for the attribute codes, 76 to 182, in ascending numeric order like the element
      // block above. Several of these strings also appear later in capitalised form with a
      // different code, as the metadata block shows.
      aNameSpace.addName("accept"    , NM_accept    );
      // A Java identifier cannot contain a hyphen, so the hyphenated strings "accept-charset" and
      // "http-equiv" map to constants that use an underscore instead. The lookup string and the
      // constant suffix therefore differ here.
      aNameSpace.addName("accept-charset", NM_accept_charset);
      aNameSpace.addName("accesskey" , NM_accesskey );
      aNameSpace.addName("action"    , NM_action    );
      aNameSpace.addName("align"     , NM_align     );
      aNameSpace.addName("alink"     , NM_alink     );
      aNameSpace.addName("alt"       , NM_alt       );
      aNameSpace.addName("archive"   , NM_archive   );
      aNameSpace.addName("axis"      , NM_axis      );
      aNameSpace.addName("background" , NM_background );
      aNameSpace.addName("bgcolor"   , NM_bgcolor   );
      aNameSpace.addName("border"    , NM_border    );
      aNameSpace.addName("cellpadding", NM_cellpadding );
      aNameSpace.addName("cellspacing", NM_cellspacing );
      aNameSpace.addName("charset"   , NM_charset   );
      aNameSpace.addName("checked"   , NM_checked   );
      aNameSpace.addName("char"      , NM_char      );
      aNameSpace.addName("charoff"   , NM_charoff   );
      aNameSpace.addName("class"     , NM_class     );
      aNameSpace.addName("classid"   , NM_classid   );
      aNameSpace.addName("clear"     , NM_clear     );
      aNameSpace.addName("codebase"  , NM_codebase  );
      aNameSpace.addName("codetype"  , NM_codetype  );
      aNameSpace.addName("compact"   , NM_compact   );
      aNameSpace.addName("color"     , NM_color     );
      aNameSpace.addName("cols"      , NM_cols      );
      aNameSpace.addName("colspan"   , NM_colspan   );
      aNameSpace.addName("coords"    , NM_coords    );
      aNameSpace.addName("content"   , NM_content   );
      aNameSpace.addName("data"      , NM_data      );
      aNameSpace.addName("datetime"  , NM_datetime  );
      aNameSpace.addName("declare"   , NM_declare   );
      aNameSpace.addName("defer"     , NM_defer     );
      aNameSpace.addName("disabled"  , NM_disabled  );
      aNameSpace.addName("enctype"   , NM_enctype   );
      aNameSpace.addName("face"      , NM_face      );
      aNameSpace.addName("for"       , NM_for       );
      aNameSpace.addName("frameborder" , NM_frameborder );
      aNameSpace.addName("headers"   , NM_headers   );
      aNameSpace.addName("height"    , NM_height    );
      aNameSpace.addName("href"      , NM_href      );
      aNameSpace.addName("hreflang"  , NM_hreflang  );
      aNameSpace.addName("hspace"    , NM_hspace    );
      aNameSpace.addName("http-equiv", NM_http_equiv);
      aNameSpace.addName("id"        , NM_id        );
      aNameSpace.addName("ismap"     , NM_ismap     );
      aNameSpace.addName("lang"      , NM_lang      );
      aNameSpace.addName("language"  , NM_language  );
      aNameSpace.addName("longdesc"  , NM_longdesc  );
      aNameSpace.addName("marginheight", NM_marginheight);
      aNameSpace.addName("marginwidth",NM_marginwidth);
      aNameSpace.addName("maxlength" , NM_maxlength );
      aNameSpace.addName("media"     , NM_media     );
      aNameSpace.addName("method"    , NM_method    );
      aNameSpace.addName("multiple"  , NM_multiple  );
      aNameSpace.addName("name"      , NM_name      );
      aNameSpace.addName("nohref"    , NM_nohref    );
      aNameSpace.addName("noshade"   , NM_noshade   );
      aNameSpace.addName("noresize"  , NM_noresize  );
      aNameSpace.addName("nowrap"    , NM_nowrap    );
      aNameSpace.addName("onblur"    , NM_onblur    );
      aNameSpace.addName("onchange"  , NM_onchange  );
      aNameSpace.addName("onclick"   , NM_onclick   );
      aNameSpace.addName("ondblclick", NM_ondblclick);
      aNameSpace.addName("onfocus"   , NM_onfocus   );
      aNameSpace.addName("onload"    , NM_onload    );
      aNameSpace.addName("onmousedown",NM_onmousedown);
      aNameSpace.addName("onmouseup" , NM_onmouseup );
      aNameSpace.addName("onmousemove",NM_onmousemove);
      aNameSpace.addName("onmouseout", NM_onmouseout );
      aNameSpace.addName("onreset"   , NM_onreset   );
      aNameSpace.addName("onselect"  , NM_onselect  );
      aNameSpace.addName("onsubmit"  , NM_onsubmit  );
      aNameSpace.addName("onkeypress", NM_onkeypress);
      aNameSpace.addName("onkeydown" , NM_onkeydown );
      aNameSpace.addName("onkeyup"   , NM_onkeyup   );
      aNameSpace.addName("onunload"  , NM_onunload  );
      aNameSpace.addName("profile"   , NM_profile   );
      aNameSpace.addName("prompt"    , NM_prompt    );
      aNameSpace.addName("readonly"  , NM_readonly  );
      aNameSpace.addName("rel"       , NM_rel       );
      aNameSpace.addName("rev"       , NM_rev       );
      aNameSpace.addName("rows"      , NM_rows      );
      aNameSpace.addName("rowspan"   , NM_rowspan   );
      aNameSpace.addName("rules"     , NM_rules     );
      aNameSpace.addName("scheme"    , NM_scheme    );
      aNameSpace.addName("scope"     , NM_scope     );
      aNameSpace.addName("scrolling" , NM_scrolling );
      aNameSpace.addName("selected"  , NM_selected  );
      aNameSpace.addName("shape"     , NM_shape     );
      aNameSpace.addName("size"      , NM_size      );
      aNameSpace.addName("src"       , NM_src       );
      aNameSpace.addName("standby"   , NM_standby   );
      aNameSpace.addName("start"     , NM_start     );
      aNameSpace.addName("summary"   , NM_summary   );
      aNameSpace.addName("tabindex"  , NM_tabindex  );
      aNameSpace.addName("target"    , NM_target    );
      aNameSpace.addName("text"      , NM_text      );
      aNameSpace.addName("title"     , NM_title     );
      aNameSpace.addName("type"      , NM_type      );
      aNameSpace.addName("usemap"    , NM_usemap    );
      aNameSpace.addName("valign"    , NM_valign    );
      aNameSpace.addName("value"     , NM_value     );
      aNameSpace.addName("valuetype" , NM_valuetype );
      aNameSpace.addName("vlink"     , NM_vlink     );
      aNameSpace.addName("vspace"    , NM_vspace    );
      aNameSpace.addName("width"     , NM_width     );

      // From here on, the names are no longer HTML attributes, but their codes continue the same
      // sequence: "secret" gets 183, directly after "width" at 182.
      aNameSpace.addName("secret"    , NM_secret    );
      aNameSpace.addName("output"    , NM_output    );
      aNameSpace.addName("upload"    , NM_upload    );
      aNameSpace.addName("range"     , NM_range     );
      aNameSpace.addName("trigger"   , NM_trigger   );
      aNameSpace.addName("submit"    , NM_submit    );
      aNameSpace.addName("select1"   , NM_select1   );
      aNameSpace.addName("checkbox"  , NM_checkbox  );
      aNameSpace.addName("radiobutton",NM_radiobutton );
      aNameSpace.addName("tree"      , NM_tree      );
      aNameSpace.addName("edit"      , NM_edit      );
      // "list" gets 194, and the next constant passed, NM_propertybag, is 196. No constant in this
      // class holds 195.
      aNameSpace.addName("list", NM_list);
      
      // The property pair takes codes 196 and 197. The view, dialog and command names that follow
      // take 198 to 200.
      aNameSpace.addName("propertybag"  , NM_propertybag  );
      aNameSpace.addName("property"  , NM_property  );
      
      aNameSpace.addName("view"      , NM_view      );
      aNameSpace.addName("dialog"    , NM_dialog    );
      aNameSpace.addName("command"    , NM_command    );
      

      // "labels" and "values" (201, 202) come directly before "group" and "groupid" (203, 204).
      // Each string is an exact lowercase match for its constant suffix.
      aNameSpace.addName("labels"    , NM_labels    );
      aNameSpace.addName("values"    , NM_values    );

      aNameSpace.addName("group"     , NM_group     );
      aNameSpace.addName("groupid"   , NM_groupid   );

      // "folder" is 207, but "folders" is 210 and comes after "phase" (209). So singular and
      // plural forms do not always sit on adjacent codes.
      aNameSpace.addName("open"      , NM_open      );
      aNameSpace.addName("catalog"   , NM_catalog   );
      aNameSpace.addName("folder"   , NM_folder   );

      aNameSpace.addName("icon"      , NM_icon      );


      aNameSpace.addName("phase"     , NM_phase     );
      aNameSpace.addName("folders"    , NM_folders    );
      aNameSpace.addName("document"   , NM_document   );
      aNameSpace.addName("documents"  , NM_documents  );

      // "define" and "li" take 213 and 214, and "choices", "choice" and "body" follow at 215 to
      // 217. Any check that treats codes up to 75 as elements will miss "li" and "body".
      aNameSpace.addName("define"     , NM_define     );
      aNameSpace.addName("li"         , NM_li         );

      aNameSpace.addName("choices"    , NM_choices    );
      aNameSpace.addName("choice"     , NM_choice     );
      aNameSpace.addName("body"       , NM_body       );
      
      aNameSpace.addName("files"      , NM_files      );
      aNameSpace.addName("visible"    , NM_visible    );
      aNameSpace.addName("default"    , NM_default    );
      aNameSpace.addName("field"      , NM_field      );
      
      
      // Host, user and device pairs sit on adjacent codes, 222 to 227, with the plural one number
      // above the singular. Role, username, password and disclosure follow at 228 to 231.
      aNameSpace.addName("host"       , NM_host       );
      aNameSpace.addName("hosts"      , NM_hosts      );
      
      aNameSpace.addName("user"       , NM_user       );
      aNameSpace.addName("users"      , NM_users      );
      
      aNameSpace.addName("device"     , NM_device     );
      aNameSpace.addName("devices"    , NM_devices    );
      
      aNameSpace.addName("role"       , NM_role       );
      aNameSpace.addName("username"   , NM_username   );
      aNameSpace.addName("password"   , NM_password   );
      aNameSpace.addName("disclosure" , NM_disclosure   );
      
      // For portals, teams and spotlets, the plural comes first and takes the lower code:
      // "portals" is 232 and "portal" is 233. This is the reverse of the host and user pairs
      // above.
      aNameSpace.addName("portals"   , NM_portals    );
      aNameSpace.addName("portal"    , NM_portal     );
      
      aNameSpace.addName("teams"      , NM_teams      );
      aNameSpace.addName("team"       , NM_team       );

      aNameSpace.addName("spotlets"   , NM_spotlets   );
      aNameSpace.addName("spotlet"    , NM_spotlet    );

      aNameSpace.addName("rule"       , NM_rule       );

      aNameSpace.addName("links"      , NM_links      );

      aNameSpace.addName("mode"       , NM_mode       );

      aNameSpace.addName("directory"  , NM_directory  );
      
      // The names from "peer" through "hostid" take codes 242 to 247, in the same order as the
      // calls.
      aNameSpace.addName("peer"  , NM_peer  );
      aNameSpace.addName("district"  , NM_district  );
      aNameSpace.addName("trusted"  , NM_trusted  );
      aNameSpace.addName("publickey"  , NM_publickey  );
      aNameSpace.addName("privatekey"  , NM_privatekey  );
      
      aNameSpace.addName("hostid"  , NM_hostid  );
      
      // "sortkey" and "descending" take 248 and 249, and "tunnel" through "dispatch" continue the
      // run from 250 to 255.
      aNameSpace.addName("sortkey", NM_sortkey );
      aNameSpace.addName("descending", NM_descending);
      
      aNameSpace.addName("tunnel", NM_tunnel);
      aNameSpace.addName("portrange", NM_portrange);
      aNameSpace.addName("smtpserver", NM_smtpserver);
      
      aNameSpace.addName("email", NM_email);
      aNameSpace.addName("admin", NM_admin);
      aNameSpace.addName("dispatch", NM_dispatch);
      
      // The plural and query-related names take codes 256 to 270 in the order of the calls. "path"
      // follows as 271.
      aNameSpace.addName("fields", NM_fields);
      aNameSpace.addName("methods", NM_methods);
      aNameSpace.addName("properties", NM_properties);
      aNameSpace.addName("schema", NM_schema);
      aNameSpace.addName("steps", NM_steps);
      aNameSpace.addName("tasks", NM_tasks);
      aNameSpace.addName("task", NM_task);
      aNameSpace.addName("views", NM_views);
      
      aNameSpace.addName("menus", NM_menus);
      aNameSpace.addName("sequence", NM_sequence);
      aNameSpace.addName("parameter", NM_parameter);
      aNameSpace.addName("let", NM_let);
      aNameSpace.addName("where", NM_where);
      aNameSpace.addName("order", NM_order);
      aNameSpace.addName("return", NM_return);

      // "path" is 271, but the next constant passed, NM_part, is 278. No constant in this class
      // holds a value from 272 to 277.
      aNameSpace.addName("path", NM_path);

      aNameSpace.addName("part", NM_part);
      aNameSpace.addName("parts", NM_parts);
      
      // Format and pattern names take 280 to 283. The calls that follow run from "exchange" (284)
      // to "node" (293).
      aNameSpace.addName("format", NM_format);
      aNameSpace.addName("formats", NM_formats);
      aNameSpace.addName("pattern", NM_pattern);
      aNameSpace.addName("query", NM_query);
      
      aNameSpace.addName("exchange", NM_exchange);
      aNameSpace.addName("cursor", NM_cursor);
      aNameSpace.addName("part", NM_part);
      
      aNameSpace.addName("function", NM_function);
      aNameSpace.addName("parameters", NM_parameters);
      aNameSpace.addName("position", NM_position);
      aNameSpace.addName("softlimit", NM_softlimit);
      aNameSpace.addName("hardlimit", NM_hardlimit);
      aNameSpace.addName("attribute", NM_attribute);
      aNameSpace.addName("element", NM_element);
      aNameSpace.addName("node", NM_node);

      // "styles" (294), "connection" (295) and the loglevels/level pair (296, 297) are each passed
      // with their own code. "connection" and "connections" are separate strings with separate
      // codes, 295 and 330.
      aNameSpace.addName("styles", NM_styles);
      
      aNameSpace.addName("connection", NM_connection);

      aNameSpace.addName("loglevels", NM_loglevels);
      aNameSpace.addName("level", NM_level);

      // The names starting with "sync" take codes 298 to 304 in call order, "syncobject" first and
      // "syncdiffbase" last.
      aNameSpace.addName("syncobject", NM_syncobject);

      aNameSpace.addName("syncversion", NM_syncversion);
      aNameSpace.addName("syncproposition", NM_syncproposition);
      aNameSpace.addName("syncstatus", NM_syncstatus);
      aNameSpace.addName("syncdigest", NM_syncdigest);
      aNameSpace.addName("syncoriginator", NM_syncoriginator);
      aNameSpace.addName("syncdiffbase", NM_syncdiffbase);

      // "nameserver" is 305. The include/exclude names take 306 to 309, and the product, platform
      // and version names 310 to 314.
      aNameSpace.addName("nameserver", NM_nameserver);
      
      aNameSpace.addName("includes", NM_includes);
      aNameSpace.addName("include", NM_include);
      aNameSpace.addName("excludes", NM_excludes);
      aNameSpace.addName("exclude", NM_exclude);
      
      aNameSpace.addName("product", NM_product);
      aNameSpace.addName("platforms", NM_platforms);
      aNameSpace.addName("platform", NM_platform);
      aNameSpace.addName("versions", NM_versions);
      // "version" passes 314. The capitalised "Version" near the end of the method passes 4167, so
      // the two strings give two different codes.
      aNameSpace.addName("version", NM_version);
     
      // "html" takes 315, far outside the 1 to 75 element block. The controller and locale names
      // follow as 316 to 318.
      aNameSpace.addName("html", NM_html);
      aNameSpace.addName("controllers", NM_controllers);
      aNameSpace.addName("controller", NM_controller);
      aNameSpace.addName("locale", NM_locale);
      
      // Accounts, storages and metastorages take 319 to 324, with the plural one below the
      // singular each time. "peers" follows at 325.
      aNameSpace.addName("accounts", NM_accounts);
      aNameSpace.addName("account", NM_account);
      aNameSpace.addName("storages", NM_storages);
      aNameSpace.addName("storage", NM_storage);
      aNameSpace.addName("metastorages", NM_metastorages);
      aNameSpace.addName("metastorage", NM_metastorage);
      
      aNameSpace.addName("peers", NM_peers);
      
      // "includejar" is 326, and the three names ending in "osh" take 327 to 329. The next numeric
      // codes, 330 to 332, are not passed until the very end of the method.
      aNameSpace.addName("includejar", NM_includejar);
      
      aNameSpace.addName("installosh", NM_installosh);
      aNameSpace.addName("uninstallosh", NM_uninstallosh);
      aNameSpace.addName("startosh", NM_startosh);
      
      // "filter" and "filters" pass 333 and 334, even though codes 330 to 332 have not been passed
      // yet. Call order and numeric order diverge here.
      aNameSpace.addName("filter", NM_filter);
      aNameSpace.addName("filters", NM_filters);      
      
      // Frame, item, metadata, model and page names take 335 to 343. "scripts" follows at 344,
      // while the singular "script" holds 55 from the element block.
      aNameSpace.addName("frame", NM_frame);
      aNameSpace.addName("frames", NM_frames);
      aNameSpace.addName("item", NM_item);
      aNameSpace.addName("items", NM_items);

      aNameSpace.addName("metadata", NM_metadata);
      aNameSpace.addName("model", NM_model);
      aNameSpace.addName("models", NM_models);
      aNameSpace.addName("page", NM_page);
      aNameSpace.addName("pages", NM_pages);
      
      aNameSpace.addName("script", NM_script);
      aNameSpace.addName("scripts", NM_scripts);
      
      aNameSpace.addName("selection", NM_selection);
      aNameSpace.addName("selections", NM_selections);

      // The application group uses 347 to 356, and 356 ("allowexport") is the highest code in the
      // low band. Because the metadata band starts at 4097, low-band codes up to 4096 stay clear
      // of it.
      aNameSpace.addName("application", NM_application);
      aNameSpace.addName("applications", NM_applications);
      aNameSpace.addName("localid", NM_localid);
      aNameSpace.addName("key", NM_key);
      aNameSpace.addName("officetype", NM_officetype);
      aNameSpace.addName("formatclass", NM_formatclass);
      aNameSpace.addName("mimetype", NM_mimetype);
      aNameSpace.addName("fileextension", NM_fileextension);
      aNameSpace.addName("allowimport", NM_allowimport);
      aNameSpace.addName("allowexport", NM_allowexport);
      
      // Capitalised metadata names start here, beginning at 4097. Some differ from earlier names
      // only by case: "Language" is 4129 while "language" is 123, and "Title" is 4156 while
      // "title" is 174. Keeping them apart depends on addName treating the two strings as
      // different keys.
      aNameSpace.addName("Abstract", NM_Abstract );
      aNameSpace.addName("Audience", NM_Audience );
      aNameSpace.addName("AudienceEducationLevel", NM_AudienceEducationLevel );
      aNameSpace.addName("AudienceMediator", NM_AudienceMediator );
      aNameSpace.addName("Author", NM_Author );
      // The string "Authors" is passed with NM_AuthorRoles (4102). The lookup string and the
      // constant suffix differ, so a search for "Authors" finds this call, not a constant with
      // that suffix.
      aNameSpace.addName("Authors", NM_AuthorRoles );
      aNameSpace.addName("AuthorDepartment", NM_AuthorDepartment );
      aNameSpace.addName("AuthorEmail", NM_AuthorEmail );
      aNameSpace.addName("AuthorGroup", NM_AuthorGroup );
      aNameSpace.addName("AuthorOffice", NM_AuthorOffice );
      aNameSpace.addName("AuthorTel", NM_AuthorTel );
      aNameSpace.addName("AuthorURL", NM_AuthorURL );
      aNameSpace.addName("BaseURL", NM_BaseURL );
      aNameSpace.addName("BibliographicCitation", NM_BibliographicCitation );
      aNameSpace.addName("Category", NM_Category );
      aNameSpace.addName("Comments", NM_Comments );
      aNameSpace.addName("Contributors", NM_Contributors );
      aNameSpace.addName("DateAccepted", NM_DateAccepted );
      aNameSpace.addName("DateAvailable", NM_DateAvailable );
      aNameSpace.addName("DateCopyrighted", NM_DateCopyrighted );
      aNameSpace.addName("DateCreated", NM_DateCreated );
      aNameSpace.addName("DateLastModified", NM_DateLastModified );
      aNameSpace.addName("DatePublished", NM_DatePublished );
      aNameSpace.addName("DateSubmitted", NM_DateSubmitted );
      aNameSpace.addName("Description", NM_Description );
      aNameSpace.addName("Enclosure", NM_Enclosure );
      aNameSpace.addName("Flows", NM_Flows );
      aNameSpace.addName("ForwardTo", NM_ForwardTo );
      aNameSpace.addName("Mailstop", NM_Mailstop );
      aNameSpace.addName("ReceivedFrom", NM_ReceivedFrom );
      // From "GUID" (4127) on, the calls continue in the same order as the metadata constants
      // below. "Keywords" and "Language" follow at 4128 and 4129.
      aNameSpace.addName("GUID", NM_GUID );
      aNameSpace.addName("Keywords", NM_Keywords );
      aNameSpace.addName("Language", NM_Language );
      aNameSpace.addName("License", NM_License );
      aNameSpace.addName("Medium", NM_Medium );
      aNameSpace.addName("Provenance", NM_Provenance );
      aNameSpace.addName("Relations", NM_Relations );
      aNameSpace.addName("ConformsTo", NM_ConformsTo );
      aNameSpace.addName("HasFormat", NM_HasFormat );
      aNameSpace.addName("HasPart", NM_HasPart );
      aNameSpace.addName("HasVersion", NM_HasVersion );
      aNameSpace.addName("IsFormatOf", NM_IsFormatOf );
      aNameSpace.addName("IsPartOf", NM_IsPartOf );
      aNameSpace.addName("IsReferencedBy", NM_IsReferencedBy );
      aNameSpace.addName("IsReplacedBy", NM_IsReplacedBy );
      aNameSpace.addName("Reviewers", NM_Reviewers );
      aNameSpace.addName("Reviewer", NM_Reviewer );
      // "Role" passes 4144, while the lowercase "role" passed earlier carries 228. "Size" (4150)
      // and "Type" (4157) likewise shadow the lowercase "size" (166) and "type" (175).
      aNameSpace.addName("Role", NM_Role );
      aNameSpace.addName("ReviewDate", NM_ReviewDate );
      aNameSpace.addName("Comment", NM_Comment );
      aNameSpace.addName("Vote", NM_Vote );
      aNameSpace.addName("Rights", NM_Rights );
      aNameSpace.addName("RightsHolder", NM_RightsHolder );
      aNameSpace.addName("Size", NM_Size );
      aNameSpace.addName("Source", NM_Source );
      aNameSpace.addName("SpatialCoverage", NM_SpatialCoverage );
      aNameSpace.addName("Subjects", NM_Subjects );
      aNameSpace.addName("TableOfContent", NM_TableOfContent );
      aNameSpace.addName("TemporalCoverage", NM_TemporalCoverage );
      aNameSpace.addName("Title", NM_Title );
      aNameSpace.addName("Type", NM_Type );
      aNameSpace.addName("ValidUntil", NM_ValidUntil );
      // The names from "ETag" to "WebDAV" take 4159 to 4163. They are the last metadata names
      // passed before the three low-band calls below.
      aNameSpace.addName("ETag", NM_ETag );
      aNameSpace.addName("ResourceType", NM_ResourceType );
      aNameSpace.addName("LockDiscovery", NM_LockDiscovery );
      aNameSpace.addName("SupportedLock", NM_SupportedLock );
      aNameSpace.addName("WebDAV", NM_WebDAV );
      
      // These calls pass low-band codes 330 to 332 after the metadata names, so a namespace
      // receives "services" after "WebDAV". The resulting mapping is still keyed by string, not by
      // position.
      aNameSpace.addName("connections", NM_connections);
      aNameSpace.addName("services", NM_services);      
      aNameSpace.addName("service", NM_service);      

      // The string "Checksum" pairs with NM_CheckSum (4166); the two differ in case. "TimeStamp",
      // at 4169, is the last call and carries the highest code in the class.
      aNameSpace.addName("Checksum", NM_CheckSum );
      aNameSpace.addName("Version", NM_Version );
      aNameSpace.addName("LastVersion", NM_LastVersion );
      aNameSpace.addName("TimeStamp", NM_TimeStamp );
      
    } catch(Exception e)
      {
        // The stack trace goes to standard error, and the method then returns normally. The caller
        // gets no sign that names after the failing call were never passed.
        e.printStackTrace();
    }
  }//		initNameSpace

  /**
   * The low band starts at 1, not 0. Its codes run up to 356, with 195 and 272 to 277 left
   * unassigned.
   */
  public static final int NM_a = 1;
  public static final int NM_abbr = 2;
  public static final int NM_acronym = 3;
  public static final int NM_address = 4;
  public static final int NM_applet = 5;
  public static final int NM_basefont = 6;
  public static final int NM_b = 7;
  public static final int NM_bdo = 8;
  public static final int NM_big = 9;
  public static final int NM_blockquote = 10;
  public static final int NM_br = 11;
  public static final int NM_button = 12;
  public static final int NM_caption = 13;
  public static final int NM_center = 14;
  public static final int NM_cite = 15;
  public static final int NM_code = 16;
  public static final int NM_col = 17;
  public static final int NM_colgroup = 18;
  public static final int NM_del = 19;
  public static final int NM_dfn = 20;
  public static final int NM_dir = 21;
  public static final int NM_div = 22;
  public static final int NM_dl = 23;
  public static final int NM_em = 24;
  public static final int NM_font = 25;
  public static final int NM_form = 26;
  public static final int NM_fieldset = 27;
  public static final int NM_h1 = 28;
  public static final int NM_h2 = 29;
  public static final int NM_h3 = 30;
  public static final int NM_h4 = 31;
  public static final int NM_h5 = 32;
  public static final int NM_h6 = 33;
  public static final int NM_hr = 34;
  public static final int NM_i = 35;
  public static final int NM_iframe = 36;
  public static final int NM_input = 37;
  public static final int NM_ins = 38;
  public static final int NM_img = 39;
  public static final int NM_isindex = 40;
  public static final int NM_kbd = 41;
  public static final int NM_label = 42;
  public static final int NM_link = 43;
  public static final int NM_map = 44;
  public static final int NM_menu = 45;
  public static final int NM_meta = 46;
  public static final int NM_noscript = 47;
  public static final int NM_object = 48;
  public static final int NM_ol = 49;
  public static final int NM_p = 50;
  public static final int NM_pre = 51;
  public static final int NM_q = 52;
  public static final int NM_s = 53;
  public static final int NM_samp = 54;
  public static final int NM_script = 55;
  public static final int NM_select = 56;
  public static final int NM_small = 57;
  public static final int NM_span = 58;
  public static final int NM_strike = 59;
  public static final int NM_strong = 60;
  public static final int NM_style = 61;
  public static final int NM_sub = 62;
  public static final int NM_sup = 63;
  public static final int NM_table = 64;
  public static final int NM_tbody = 65;
  public static final int NM_td = 66;
  public static final int NM_textarea = 67;
  public static final int NM_tfoot = 68;
  public static final int NM_th = 69;
  public static final int NM_thead = 70;
  public static final int NM_tr = 71;
  public static final int NM_tt = 72;
  public static final int NM_u = 73;
  public static final int NM_ul = 74;
  public static final int NM_var = 75;

  // Attributes of HTML tags

  public static final int NM_accept = 76;
  /**
   * Attribute codes start at 76, one above the last element code, NM_var at 75, and run to
   * NM_width at 182.
   */
  public static final int NM_accept_charset = 77;
  public static final int NM_accesskey = 78;
  public static final int NM_action = 79;
  public static final int NM_align = 80;
  public static final int NM_alink = 81;
  public static final int NM_alt = 82;
  public static final int NM_archive = 83;
  public static final int NM_axis = 84;
  public static final int NM_background = 85;
  public static final int NM_bgcolor = 86;
  public static final int NM_border = 87;
  public static final int NM_cellpadding = 88;
  public static final int NM_cellspacing = 89;
  public static final int NM_charset = 90;
  public static final int NM_checked = 91;
  public static final int NM_char = 92;
  public static final int NM_charoff = 93;
  public static final int NM_class = 94;
  public static final int NM_classid = 95;
  public static final int NM_clear = 96;
  public static final int NM_codebase = 97;
  public static final int NM_codetype = 98;
  public static final int NM_compact = 99;
  public static final int NM_color = 100;
  public static final int NM_cols = 101;
  public static final int NM_colspan = 102;
  public static final int NM_coords = 103;
  public static final int NM_content = 104;
  public static final int NM_data = 105;
  public static final int NM_datetime = 106;
  public static final int NM_declare = 107;
  public static final int NM_defer = 108;
  public static final int NM_disabled = 109;
  public static final int NM_enctype = 110;
  public static final int NM_face = 111;
  public static final int NM_for = 112;
  public static final int NM_frameborder = 113;
  public static final int NM_headers = 114;
  public static final int NM_height = 115;
  public static final int NM_href = 116;
  public static final int NM_hreflang = 117;
  public static final int NM_hspace = 118;
  public static final int NM_http_equiv = 119;
  public static final int NM_id = 120;
  public static final int NM_ismap = 121;
  public static final int NM_lang = 122;
  public static final int NM_language = 123;
  public static final int NM_longdesc = 124;
  public static final int NM_marginheight = 125;
  public static final int NM_marginwidth = 126;
  public static final int NM_maxlength = 127;
  public static final int NM_media = 128;
  public static final int NM_method = 129;
  public static final int NM_multiple = 130;
  public static final int NM_name = 131;
  public static final int NM_nohref = 132;
  public static final int NM_noshade = 133;
  public static final int NM_noresize = 134;
  public static final int NM_nowrap = 135;
  public static final int NM_onblur = 136;
  public static final int NM_onchange = 137;
  public static final int NM_onclick = 138;
  public static final int NM_ondblclick = 139;
  public static final int NM_onfocus = 140;
  public static final int NM_onload = 141;
  public static final int NM_onmousedown = 142;
  public static final int NM_onmouseup = 143;
  public static final int NM_onmousemove = 144;
  public static final int NM_onmouseout = 145;
  public static final int NM_onreset = 146;
  public static final int NM_onselect = 147;
  public static final int NM_onsubmit = 148;
  public static final int NM_onkeypress = 149;
  public static final int NM_onkeydown = 150;
  public static final int NM_onkeyup = 151;
  public static final int NM_onunload = 152;
  public static final int NM_profile = 153;
  public static final int NM_prompt = 154;
  public static final int NM_readonly = 155;
  public static final int NM_rel = 156;
  public static final int NM_rev = 157;
  public static final int NM_rows = 158;
  public static final int NM_rowspan = 159;
  public static final int NM_rules = 160;
  public static final int NM_scheme = 161;
  public static final int NM_scope = 162;
  public static final int NM_scrolling = 163;
  public static final int NM_selected = 164;
  public static final int NM_shape = 165;
  public static final int NM_size = 166;
  public static final int NM_src = 167;
  public static final int NM_standby = 168;
  public static final int NM_start = 169;
  public static final int NM_summary = 170;
  public static final int NM_tabindex = 171;
  public static final int NM_target = 172;
  public static final int NM_text = 173;
  public static final int NM_title = 174;
  public static final int NM_type = 175;
  public static final int NM_usemap = 176;
  public static final int NM_valign = 177;
  public static final int NM_value = 178;
  public static final int NM_valuetype = 179;
  public static final int NM_vlink = 180;
  public static final int NM_vspace = 181;
  public static final int NM_width = 182;
  /**
   * NM_secret continues straight on from NM_width at 182. So attribute codes and the later
   * application-specific codes share one unbroken sequence up to 194.
   */
  public static final int NM_secret = 183;
  public static final int NM_output = 184;
  public static final int NM_upload = 185;
  public static final int NM_range = 186;
  public static final int NM_trigger = 187;
  public static final int NM_submit = 188;
  public static final int NM_select1 = 189;
  public static final int NM_checkbox = 190;
  public static final int NM_radiobutton = 191;
  public static final int NM_tree = 192;
  public static final int NM_edit = 193;
  /**
   * NM_list at 194 and NM_propertybag at 196 leave 195 unassigned. A new constant placed here
   * could use 195 without clashing within this class.
   */
  public static final int NM_list = 194;
  public static final int NM_propertybag = 196;
  public static final int NM_property = 197;
  public static final int NM_view = 198;
  public static final int NM_dialog = 199;
  public static final int NM_command = 200;
  public static final int NM_labels = 201;
  public static final int NM_values = 202;
  public static final int NM_group = 203;
  public static final int NM_groupid = 204;
  public static final int NM_open = 205;
  public static final int NM_catalog = 206;
  public static final int NM_folder = 207;
  public static final int NM_icon = 208;
  public static final int NM_phase = 209;
  public static final int NM_folders = 210;
  public static final int NM_document = 211;
  public static final int NM_documents = 212;
  public static final int NM_define = 213;
  public static final int NM_li = 214;
  public static final int NM_choices = 215;
  public static final int NM_choice = 216;
  public static final int NM_body = 217;
  public static final int NM_files = 218;
  public static final int NM_visible = 219;
  public static final int NM_default = 220;
  public static final int NM_field	= 221;
  public static final int NM_host	= 222;
  public static final int NM_hosts	= 223;
  public static final int NM_user	= 224;
  public static final int NM_users	= 225;
  public static final int NM_device = 226;
  public static final int NM_devices = 227;
  public static final int NM_role = 228;
  public static final int NM_username = 229;
  public static final int NM_password = 230;

  /**
   * NM_disclosure at 231 follows NM_password at 230 after a blank line; the numbering does not
   * skip across it.
   */
  public static final int NM_disclosure = 231;
  public static final int NM_portals = 232;
  public static final int NM_portal = 233;
  public static final int NM_teams = 234;
  public static final int NM_team = 235;
  public static final int NM_spotlets = 236;
  public static final int NM_spotlet = 237;
  public static final int NM_rule = 238;
  public static final int NM_links = 239;
  public static final int NM_mode = 240;
  public static final int NM_directory = 241;


  /**
   * The numbering from NM_peer (242) to NM_hostid (247) continues directly from NM_directory at
   * 241.
   */
  public static final int NM_peer = 242;
  public static final int NM_district = 243;
  public static final int NM_trusted = 244;
  public static final int NM_publickey = 245;
  public static final int NM_privatekey = 246;
  public static final int NM_hostid = 247;

  public static final int NM_sortkey = 248;
  public static final int NM_descending = 249;
  
  public static final int NM_tunnel = 250;
  public static final int NM_portrange = 251;
  public static final int NM_smtpserver = 252;
  public static final int NM_email = 253;
  public static final int NM_admin = 254;
  public static final int NM_dispatch = 255;
  
  public static final int NM_fields = 256;
  public static final int NM_methods = 257;
  public static final int NM_properties = 258;
  public static final int NM_schema = 259;
  public static final int NM_steps = 260;
  public static final int NM_tasks = 261;
  public static final int NM_task = 262;
  public static final int NM_views = 263;
  
  public static final int NM_menus = 264;
  public static final int NM_sequence = 265;
  public static final int NM_parameter = 266;
  public static final int NM_let = 267;
  public static final int NM_where = 268;
  public static final int NM_order = 269;
  public static final int NM_return = 270;

  /**
   * NM_path is 271 and the next declared constant, NM_part, is 278. Codes 272 to 277 belong to no
   * constant here, so a new low-band name could take one of them without changing existing values.
   */
  public static final int NM_path = 271;


  public static final int NM_part = 278;
  public static final int NM_parts = 279;
  public static final int NM_format = 280;
  public static final int NM_formats = 281;
  public static final int NM_pattern = 282;
  public static final int NM_query = 283;
  
  public static final int NM_exchange = 284;
  public static final int NM_cursor = 285;
  public static final int NM_function = 286;
  public static final int NM_parameters = 287;
  public static final int NM_position = 288;
  public static final int NM_softlimit = 289;
  public static final int NM_hardlimit = 290;
  public static final int NM_attribute = 291;
  public static final int NM_element = 292;
  public static final int NM_node = 293;

  /**
   * NM_styles is 294 and NM_connection 295, one code apart. The string "connection" is distinct
   * from "connections" (330).
   */
  public static final int NM_styles = 294;
  
  public static final int NM_connection = 295;
  
  public static final int NM_loglevels = 296;
  public static final int NM_level = 297;
  
  public static final int NM_syncobject = 298;

  public static final int NM_syncversion = 299;
  public static final int NM_syncproposition = 300;
  public static final int NM_syncstatus = 301;
  public static final int NM_syncdigest = 302;
  public static final int NM_syncoriginator = 303;
  public static final int NM_syncdiffbase = 304;
  
  public static final int NM_nameserver = 305;
  
  public static final int NM_includes = 306;
  public static final int NM_include = 307;
  public static final int NM_excludes = 308;
  public static final int NM_exclude = 309;
  
  public static final int NM_product = 310;
  public static final int NM_platforms = 311;
  public static final int NM_platform = 312;
  public static final int NM_versions = 313;
  public static final int NM_version = 314;
  
  public static final int NM_html = 315;

  public static final int NM_controllers = 316;
  public static final int NM_controller = 317;
  public static final int NM_locale = 318;

  public static final int NM_accounts = 319;
  public static final int NM_account = 320;
  public static final int NM_storages = 321;
  public static final int NM_storage = 322;
  public static final int NM_metastorages = 323;
  public static final int NM_metastorage = 324;
  
  public static final int NM_peers = 325;
  
  public static final int NM_includejar = 326;
  
  public static final int NM_installosh = 327;
  public static final int NM_uninstallosh = 328;
  public static final int NM_startosh = 329;
  
  /**
   * These three constants sit numerically between NM_startosh (329) and NM_filter (333), although
   * initNameSpace passes them last of all.
   */
  public static final int NM_connections = 330;
  public static final int NM_services = 331;
  public static final int NM_service = 332;

  public static final int NM_filter = 333;
  public static final int NM_filters = 334;
  
  public static final int NM_frame = 335;
  public static final int NM_frames = 336;

  public static final int NM_item = 337;
  public static final int NM_items = 338;

  public static final int NM_metadata = 339;

  public static final int NM_model = 340;
  public static final int NM_models = 341;
  
  public static final int NM_page = 342;
  public static final int NM_pages = 343;

  /**
   * NM_scripts is 344, while the singular NM_script is 55 in the element block. Plural and
   * singular are unrelated numerically.
   */
  public static final int NM_scripts = 344;

  public static final int NM_selection = 345;
  public static final int NM_selections = 346;

  public static final int NM_application = 347;
  public static final int NM_applications = 348;
  
  public static final int NM_localid = 349;
  public static final int NM_key = 350;
  public static final int NM_officetype = 351;
  public static final int NM_formatclass = 352;
  public static final int NM_mimetype = 353;
  public static final int NM_fileextension = 354;
  public static final int NM_allowimport = 355;
  /**
   * NM_allowexport at 356 is the top of the low band. Values from 357 up to 4096 are free before
   * the metadata band begins.
   */
  public static final int NM_allowexport = 356;


  /***************************/
  /////// Metadata names
  /***************************/

  public static final int METADATA_NM_START	= 4097;
  /**
   * NM_Abstract holds the same value as METADATA_NM_START, 4097, so the start bound is inclusive
   * and points at a real name.
   */
  public static final int NM_Abstract = 4097;
  public static final int NM_Audience = 4098;
  public static final int NM_AudienceEducationLevel	= 4099;
  public static final int NM_AudienceMediator	= 4100;
  /**
   * NM_AuthorRoles (4102) is the code that initNameSpace passes with the string "Authors". No
   * constant here is named NM_Authors.
   */
  public static final int NM_Author	= 4101;
  public static final int NM_AuthorRoles = 4102;
  public static final int NM_AuthorDepartment = 4103;
  public static final int NM_AuthorEmail = 4104;
  public static final int NM_AuthorGroup = 4105;
  public static final int NM_AuthorOffice = 4106;
  public static final int NM_AuthorTel = 4107;
  public static final int NM_AuthorURL = 4108;
  public static final int NM_BaseURL	= 4109;
  public static final int NM_BibliographicCitation	= 4110;
  public static final int NM_Category	= 4111;
  public static final int NM_Comments	= 4112;
  public static final int NM_Contributors	= 4113;
  public static final int NM_DateAccepted = 4114;
  public static final int NM_DateAvailable = 4115;
  public static final int NM_DateCopyrighted	= 4116;
  public static final int NM_DateCreated	= 4117;
  public static final int NM_DateLastModified	= 4118;
  public static final int NM_DatePublished	= 4119;
  public static final int NM_DateSubmitted = 4120;
  public static final int NM_Description	= 4121;
  public static final int NM_Enclosure	= 4122;
  public static final int NM_Flows	= 4123;
  public static final int NM_ForwardTo	= 4124;
  public static final int NM_Mailstop	= 4125;
  public static final int NM_ReceivedFrom	= 4126;
  public static final int NM_GUID	= 4127;
  public static final int NM_Keywords = 4128;
  public static final int NM_Language = 4129;
  public static final int NM_License	= 4130;
  public static final int NM_Medium	= 4131;
  public static final int NM_Provenance = 4132;
  public static final int NM_Relations = 4133;
  public static final int NM_ConformsTo = 4134;
  public static final int NM_HasFormat = 4135;
  public static final int NM_HasPart = 4136;
  public static final int NM_HasVersion = 4137;
  public static final int NM_IsFormatOf = 4138;
  public static final int NM_IsPartOf = 4139;
  public static final int NM_IsReferencedBy = 4140;
  public static final int NM_IsReplacedBy = 4141;
  public static final int NM_Reviewers	= 4142;
  public static final int NM_Reviewer	= 4143;
  /**
   * NM_Role (4144) and NM_role (228) differ only in case. Both name forms compile to distinct
   * fields with distinct values.
   */
  public static final int NM_Role	= 4144;
  public static final int NM_ReviewDate	= 4145;
  public static final int NM_Comment	= 4146;
  public static final int NM_Vote	= 4147;
  public static final int NM_Rights = 4148;
  public static final int NM_RightsHolder = 4149;
  public static final int NM_Size = 4150;
  public static final int NM_Source = 4151;
  public static final int NM_SpatialCoverage = 4152;
  public static final int NM_Subjects = 4153;
  public static final int NM_TableOfContent = 4154;
  public static final int NM_TemporalCoverage = 4155;
  public static final int NM_Title = 4156;
  public static final int NM_Type = 4157;
  public static final int NM_ValidUntil = 4158;
  public static final int NM_ETag = 4159;	
  public static final int NM_ResourceType = 4160;	
  public static final int NM_LockDiscovery = 4161;	
  public static final int NM_SupportedLock = 4162;	
  public static final int NM_WebDAV = 4163;	
  public static final int NM_Listeners = 4164;	
  public static final int NM_ChangeLog = 4165;	
  
  /**
   * NM_CheckSum through NM_TimeStamp take 4166 to 4169. They continue the metadata sequence
   * directly after 4165.
   */
  public static final int NM_CheckSum = 4166;	
  public static final int NM_Version = 4167;	
  public static final int NM_LastVersion = 4168;	
  public static final int NM_TimeStamp = 4169;	

  /**
   * The end bound equals NM_TimeStamp and is inclusive, so the band holds 4169 - 4097 + 1 = 73
   * codes. A test such as START <= n <= END accepts NM_Title (4156) and rejects NM_title (174). A
   * new metadata constant given 4170 would fall outside unless this bound is raised too.
   */
  public static final int METADATA_NM_END = 4169;

} // 				WelroVexNameSpace
