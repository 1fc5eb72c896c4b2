/*
 * Style and script text for HTML previews of spreadsheets. EXCLE_HEAD carries CSS and a script for
 * a tabbed layout: a tab bar of links fixed to the bottom of the page, and .content panels of
 * which only the one with class cur is shown. EXCLE_TR and EXCLE_TD are inline styles for table
 * rows and cells.
 */
package uap.pub.fs.pre.utils;

public interface IStyleConst {

    /**
     * On a click inside .tab-nav, the script returns at once if the target already has cur.
     * Otherwise it resets every link to class tabN and every panel to "content contentN" by
     * position, then strips non-digits from the target's new class to pick a panel. Clicking the
     * third link gives tab2, then 2, so .content2 and that link gain cur. A longer index such as
     * tab12 still yields 12.
     */
    public static final String EXCLE_HEAD = "<style type=\"text/css\">\r\n" + "    table{\r\n" + "          border-collapse: collapse;\r\n"
            + "        word-wrap: break-word;\r\n" + "        word-break: break-all;\r\n" + "        table-layout: fixed;\r\n" + "    }  "
            + "    .tab-nav{ display: flex; position: fixed; bottom: 0; right: 0; width: 100%; background-color: #fff;justify-content: center;align-items: center;} \r\n"
            + "      .tab-nav a{ flex: 1; text-align: center; text-decoration: none; color: #000;height: 30px;line-height:30px;background-color: #D0D0D0;border: 1px solid #fff;} \r\n"
            + "      .tab-nav a.cur{ border-bottom: 1px solid #ddd;background-color: #fff;color: #42A666;border-right: 1px solid #ddd;border-left: 1px solid #ddd;} \r\n"
            + "      .content{ display: none; width: 100%; box-sizing: border-box; padding: 10px;} \r\n"
            + "      .content.cur{ display: block;}\r\n" + "    </style>\r\n" + "    <script type=\"text/javascript\">\r\n"
            + "      window.onload = function() {\r\n" + "        document.querySelector(\".tab-nav\").addEventListener(\"click\",eventHandler);\r\n"
            + "      }\r\n\r\n" + "      function eventHandler(event) {\r\n" + "        event.stopPropagation();\r\n"
            + "        if(event.target.className.indexOf(\"cur\") > -1) return ;\r\n" + "        var listItem = document.querySelectorAll(\".tab-nav a\"),\r\n"
            + "          tabContentList = document.querySelectorAll(\".content\");\r\n" + "        for(var i = 0; i< listItem.length; i++) {\r\n"
            + "          var item = listItem[i];\r\n" + "          item.setAttribute(\"class\", \"tab\"+i);\r\n" + "        }\r\n"
            + "        for(var i = 0; i< tabContentList.length; i++) {\r\n" + "          var item = tabContentList[i];\r\n"
            + "          item.setAttribute(\"class\", \"content content\"+i);\r\n" + "        }\r\n" + "        var tarClass = event.target.className,\r\n"
            + "          tarIndex = tarClass.replace(/[^0-9]/ig,\"\");\r\n"
            + "        document.querySelector(\".content\"+ tarIndex).setAttribute(\"class\", \"content content\"+ tarIndex + \" cur\");\r\n"
            + "        event.target.setAttribute(\"class\", tarClass + \" cur\");\r\n" + "        \r\n" + "      }\r\n" + "    </script>";

    public static final String EXCLE_TR = "height: 25px;";
    /**
     * Cell style with a 100px minimum width and a thin grid border.
     */
    public static final String EXCLE_TD = "min-width: 100px;border: solid #d0d7e5 1px;";
}
