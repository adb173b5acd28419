/*
 * Builds help data for a class from the language subfolders of its "helpFiles" resource directory.
 * build hands each folder to collectLanguages, which parses every .xhtml page through addPage,
 * pulling out a title and keywords (addKeywords, extractWords). buildTree then turns the flat page
 * list into a tree of up to three levels taken from underscore-separated file names. createPdf
 * walks that tree to join all pages into one bookmarked PDF per language. The tree must be built
 * before createPdf runs, and the collected data is finally written as JSON next to the compiled
 * class and into the source package folder.
 */
package com.selrenix.rest.help;

import com.lowagie.text.DocumentException;
import com.selrenix.serialization.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * VERWENDUNG MAIN ZUM ESTELLEN
 * 1. Exportiert Alle helpFiles in help.json.
 * 2. Extrahiert Überschriften aus den Help-Files. zB "Einführung", "Kontakt", etc.
 * 3. Kreiert ein PDF, indem alle Seiten hintereinander gesetzt werden.
 * 4. Extrahiert die Bookmarks für das PDF.
 * 5. Extrahiert aus Hilfefiles keywords für spätere Absuche.
 *
 */
public class HelpBuilder {

    /**
     * Derives every path from the given class. For com.x.y.Foo, packgePath is "com.x.y." with dots
     * turned into separators, giving "com/x/y/", so sourcePath becomes userDir/src/com/x/y/.
     * buildPath is the class file's URL path with "Foo.class" cut off, leaving the directory that
     * ends in "/". Each direct subfolder of helpFiles is treated as one language; plain files at
     * that level are ignored.
     */
    public static HelpData build(Class c) {
        System.out.print( "\n Build " + c );
        //DIE HILFEFILES MUESSEN IM RESSOURCE VERZEICENIS LIEGEN
        final String path = FileUtils.toFile(c.getResource("helpFiles")).getPath();
        //AUSGABEPFAD IM BUILD-VERZEICHNIS DER KLASSE
        final String buildPath = c.getResource(c.getSimpleName()+".class").getPath().replace(c.getSimpleName()+".class", "");
        //DER PFAD DER PROJEKTFILE
        final String userDir = System.getProperty("user.dir");
        //DAS KLASSENPACKAGE NACH DEM PROJEKT STAMM
        final String packgePath = c.getName().replaceFirst(c.getSimpleName(), "").replace(".", FileSystems.getDefault().getSeparator());
        //AUS STAMM+PAKET LÄSST SICH DER QUELLTEXTPFAD ERMITTELN
        final String sourcePath = userDir+FileSystems.getDefault().getSeparator()+"src"+FileSystems.getDefault().getSeparator()+packgePath;
        //QUELLTEXTORDNER DER KLASSE
        File baseOut = new File(sourcePath);
        try {
            // Writes the current time in milliseconds into helpBuild.txt in the source package
            // folder; a failure is only logged and the build goes on.
            FileUtils.writeStringToFile( new File( baseOut + "/helpBuild.txt" ), System.currentTimeMillis() + "" );
        } catch ( IOException ex ) {
            Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        HelpData helpLanguagesData = new HelpData();
        File baseFolder = new File(path);
        // If helpFiles is not an existing directory the method ends with the exception at the
        // bottom instead of returning data.
        if( baseFolder.exists() && baseFolder.isDirectory() ) {
            // Languages are added in the order File.listFiles returns the folders, which that API
            // does not fix.
            for ( File folder : Arrays.asList( baseFolder.listFiles() ) ) {
                if(folder.isDirectory() ) {
                    collectLanguages( helpLanguagesData , folder, baseOut );
                }
            }
            try {
                // JSON is indented by 4; JSON and IO errors are logged only, so the collected data
                // is still returned even when no file was written.
                final String jsonString = ((JSONObject) JsonWriter.toJson(helpLanguagesData, true)).toString(4);
                //KOPIERE IN BUIL/CLASSES
                FileUtils.writeStringToFile( new File( buildPath + "help.json" ) , jsonString );
                //KOPIERE IN SRC
                if( baseOut.exists() && baseOut.isDirectory() ) {
                    // The source copy is written only when the derived source folder exists, while
                    // the build copy is always attempted.
                    FileUtils.writeStringToFile( new File( baseOut.getAbsolutePath() + FileSystems.getDefault().getSeparator() + "help.json" ) , jsonString );
                }
            } catch ( JSONException ex ) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            } catch ( IOException ex ) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
            return helpLanguagesData;
        }
        throw new UnsupportedOperationException("Cnat Find Path:"+path );
    }

    /**
     * A folder whose name is already a known language code is skipped, so only its first
     * occurrence is parsed. Null or non-directory input throws.
     */
    private static void collectLanguages(HelpData helpLanguagesData, File languageFolder, File baseOut ) {
        if(helpLanguagesData != null && languageFolder != null && languageFolder.isDirectory() ) {
            if( helpLanguagesData.containsLanguage(languageFolder.getName()) == false  ) {
                HelpLanguage helpLanguage = new HelpLanguage(  );
                helpLanguage.langCode  = languageFolder.getName();
                // Nested subfolders of a language folder are not visited; addPage itself filters
                // out files that are not .xhtml.
                for ( File file : Arrays.asList( languageFolder.listFiles() ) ) {
                    if(file.isFile() ) {
                        addPage( helpLanguage,  file );
                    }
                }
                // buildTree empties the flat list it receives and returns only the roots; any
                // inconsistent name throws and aborts the whole build.
                helpLanguage.helpLinks = buildTree( helpLanguage.helpLinks );
                helpLanguagesData.languages.add(helpLanguage);
                //baue aus all den Seiten ein PDF.
                createPdf( helpLanguage , languageFolder ,baseOut );
            }
        } else {
            throw new UnsupportedOperationException("Irgendwas ist null");
        }
    }

    /**
     * Level is the count of "_"-separated parts before the first dot. Pass one takes levels up to
     * 1 as roots. Pass two attaches level 2 to the root whose link equals the first part plus
     * ".xhtml", ignoring case. Pass three attaches level 3 to a level-2 child matching the first
     * two parts. Example: "Article_Printing_Color.xhtml" goes under "Article_Printing.xhtml",
     * which goes under "Article.xhtml". Each pass iterates a copy so allLinks can shrink during
     * the loop. Level 4 and deeper are never placed and so trigger the final exception.
     */
    private static ArrayList<HelpLink> buildTree( ArrayList<HelpLink> allLinks ) {
        //Es wird immer ein String an einem _ geteilt und von ihm wird die Länge bestimmt und dadurch der Ebenenlevel
        //Article_Printing.xhtml = 2 ( firstDoc.xhtml = 1 )
        //Alle probleme fuehren zu einen UnsupportedOperationException
        ArrayList<HelpLink> rootLinks = new ArrayList<HelpLink>(  );
        //1. prüfe alle, ob diese WIRKLICH auf der Ebene 1 liegen
        for ( HelpLink helpLink : new ArrayList<HelpLink>(   allLinks ) ) {
            final int levelOf = levelOf( helpLink.link );
            if( levelOf <= 1 ) {
                rootLinks.add( helpLink );
                allLinks.remove( helpLink );
            }
        }
        //2. prüfe alle, ob diese WIRKLICH auf der Ebene 2 und ob der Parent enhalten ist.
        for ( HelpLink helpLink : new ArrayList<HelpLink>(   allLinks ) ) {
            final int levelOf = levelOf( helpLink.link );
            if( levelOf == 2 ) {
                final String parentLink = parentFileName(helpLink.link, 1);
                boolean contains = false;
                for ( HelpLink rootparent : rootLinks ) {
                    if( rootparent.link.equalsIgnoreCase( parentLink ) ) {
                        //3. Einordnen in den Baum.
                        if(rootparent.helpChilds == null ) rootparent.helpChilds = new ArrayList<HelpLink>(   );
                        rootparent.helpChilds.add( helpLink );
                        allLinks.remove(helpLink);
                        contains = true;
                        break;
                    }
                }
                if( contains == false ) {
                    throw new UnsupportedOperationException(  "Cant Find Parent for " + helpLink.link );
                }
            }
        }
        //2. Ebene 3
        for ( HelpLink helpLink : new ArrayList<HelpLink>(   allLinks ) ) {
            final int levelOf = levelOf( helpLink.link );
            if( levelOf == 3 ) {
                final String grandParentLink = parentFileName( helpLink.link, 2 );
                boolean contains = false;
                for ( HelpLink rootparent : rootLinks ) {
                    if( rootparent.hasChildren() ) {
                        for ( HelpLink parent : rootparent.helpChilds ) {
                            if( parent.link.equalsIgnoreCase( grandParentLink ) ) {
                                if( parent.helpChilds == null ) parent.helpChilds = new ArrayList<HelpLink>();
                                parent.helpChilds.add( helpLink );
                                allLinks.remove( helpLink );
                                contains = true;
                                break;
                            }
                        }
                    }
                    // Stops searching further roots once the grandparent was found in an earlier
                    // root's children.
                    if( contains ) {
                        break;
                    }
                }
                if( contains == false ) {
                    throw new UnsupportedOperationException(  "Cant Find Parent2 for " + helpLink.link );
                }
            }
        }
        //3. allLinks muss nun leer sein, ansonsten unerwuenschte Waisenkinder.
        if( allLinks.isEmpty() == false ) {
            throw new UnsupportedOperationException("Cant buildTree:"+allLinks.toString()  );
        }
        return  rootLinks;
    }

    /**
     * Example: "Article_Printing.xhtml" is cut to "Article_Printing" and split into 2 parts. Only
     * names ending in .xhtml get here, so a dot is always present.
     */
    private static int levelOf (String linkName ) {
        linkName = linkName.substring(   0 , linkName.indexOf(".") );
        String[] fileModes = linkName.split("_");
        return fileModes.length;
    }

    /**
     * Joins the first level parts with "_" and appends ".xhtml": ("Article_Printing_Color.xhtml",
     * 2) gives "Article_Printing.xhtml". Callers pass a level below the part count, so the index
     * stays in range.
     */
    private static String parentFileName(String linkName, int level ) {
        linkName = linkName.substring(   0 , linkName.indexOf(".") );
        String[] fileModes = linkName.split("_");
        boolean isFirst = true;
        String result = "";
        for ( int i = 0; i < level; i++ ) {
            if(isFirst) isFirst = false;
            else {
                result += "_";
            }
            result += ( fileModes[i] );
        }
        return result+".xhtml";
    }

    /**
     * The title is the text between the last ">" before the first "</h1>" and that tag. Newlines
     * are dropped, whitespace runs are collapsed and double quotes are stripped, which keeps the
     * bookmark name attribute intact. Example: "<h1 class=x>  Kontakt\n  Info</h1>" gives "Kontakt
     * Info".
     */
    private static void addPage( HelpLanguage helpLanguage, File file ) {
        if(helpLanguage != null && file != null && file.isFile() ) {
            if( file.getName().endsWith( ".xhtml")) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.INFO, "Parse: " +file.getName());
                try {
                    final String fileContent = FileUtils.readFileToString( file );
                    final int indexOfName = fileContent.indexOf("</h1>");
                    // A page with no "</h1>" (or one at index 0) is never added, so it appears
                    // neither in the tree nor in the PDF.
                    if(indexOfName > 0 ) {
                        String name = fileContent.substring(  0, indexOfName );
                        name = name.substring(  name.lastIndexOf( ">" )+1 );
                        name = name.replaceAll("\n","").trim();
                        name = name.replaceAll("\\s+"," " ).replace( "\"" , "" );
                        Logger.getLogger(HelpBuilder.class.getName()).log(Level.INFO, "Title: " +name);
                        HelpLink fileLink = new HelpLink(  );
                        fileLink.link = file.getName();
                        fileLink.name  = name;
                        helpLanguage.helpLinks.add(fileLink);
                        //KEYWORDS AUS SEITEN EXTRAHIEREN.
                        addKeywords( fileLink, fileContent );
                    }
                } catch ( IOException ex ) {
                    Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.INFO, "Skip: " +file.getName());
            }
        } else {
            throw new UnsupportedOperationException("Irgendwas ist null");
        }
    }




    /**
     * Starts from the pdf_header.xhtml resource beside this class, which must leave the head
     * element open because </head> is appended here. Bookmarks go into the head and pages into the
     * body. The joined markup is saved as pdf.pdfhtml in the language folder, then rendered from
     * that file into <langCode>_firstdoc.pdf in the source package folder. Errors are logged and
     * the build continues.
     */
    private static void createPdf( HelpLanguage helpLanguage, File langFolder, File baseOut ) {
        try {
            StringBuilder fullHttml = new StringBuilder(  FileUtils.readFileToString( new File(  HelpBuilder.class.getResource( "pdf_header.xhtml" ).getFile() ) ) );

            //BOOKMARKS
            fullHttml.append( "<bookmarks>" );
            appendBookmarks(helpLanguage.helpLinks, fullHttml);
            fullHttml.append( "</bookmarks>" );
            fullHttml.append( "</head>\n" );
            fullHttml.append( " <body >" );
            //PAGES
            appendPages(helpLanguage.helpLinks, fullHttml, langFolder, true);
            fullHttml.append( "</body>\n" );
            fullHttml.append( " </html>" );

            FileUtils.writeStringToFile( new File( langFolder.getAbsolutePath() + "/pdf.pdfhtml" ), fullHttml.toString() );
            ITextRenderer renderer = new ITextRenderer();
            try {
                renderer.setDocument( new File( langFolder.getAbsolutePath() + "/pdf.pdfhtml" ) );
                File pdfFile = new File( baseOut + FileSystems.getDefault().getSeparator() + helpLanguage.langCode + "_firstdoc.pdf" );
                pdfFile.createNewFile();
                OutputStream os = new FileOutputStream( pdfFile);
                // The finally block closes the stream even when layout or rendering fails.
                try {
                    renderer.layout();
                    renderer.createPDF(os);
                } finally {
                    os.close();
                }
            } catch ( IOException ex ) {
                Logger.getLogger(CallbackHandler.class.getName()).log(Level.SEVERE, null, ex);
            } catch ( DocumentException ex ) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }

        } catch ( IOException ex ) {
            Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static String fixHrefs(String html) {
        html = html.replace( "href=\"", "href=\"#" );
        html = html.replace( "#mailto", "mailto" );
        html = html.replace( "#http", "http" );
        return html;
    }

    /**
     * Walks the tree depth-first, each page followed by its children. Every page except the very
     * first gets a page-break div holding an anchor named by its file name, which the bookmark
     * hrefs point to. The children call passes false because a child is never the first page.
     */
    private static void appendPages(ArrayList<HelpLink> links, StringBuilder fullHttml, File languageFolder, boolean skipFirst) {
        if(links != null && !links.isEmpty() ) {
            for ( HelpLink helpLink : links ) {
                try {
                    if( skipFirst ) {
                        skipFirst = false;
                    } else {
                        //IMPOTREND; AB DER ZWEITEN SEITE BRACH IN NEUE SEITE.
                        fullHttml.append( "<div style=\" clear:both; page-break-before:always\">" );
                        fullHttml.append( "<a name=\"" );
                        fullHttml.append(  helpLink.link  );
                        fullHttml.append(  "\" ></a></div>" );
                    }
                    final String content = fixHrefs( FileUtils.readFileToString( new File( languageFolder.getAbsolutePath() +  "/" + helpLink.link ) ) );
                    // Copies only what lies between the literal "<body>" (6 characters long) and
                    // "</body>", so a page's body tag must carry no attributes.
                    fullHttml.append( content.substring(content.indexOf( "<body>" )+6, content.indexOf( "</body>" )) );
                    if( helpLink.hasChildren() ) {
                        appendPages( helpLink.helpChilds, fullHttml, languageFolder,false);
                    }

                } catch ( IOException ex ) {
                    Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Mirrors the tree as nested bookmark elements: a page with children opens an element that
     * wraps its children's bookmarks, while a leaf is self-closed.
     */
    private static void appendBookmarks(ArrayList<HelpLink> helpLinks, StringBuilder fullHttml) {
        if(helpLinks != null && !helpLinks.isEmpty() ) {
            for ( HelpLink helpLink : helpLinks ) {
                if( helpLink.hasChildren() ) {
                    fullHttml.append( "<bookmark name=\"" + helpLink.name + "\" href=\"#" + helpLink.link + "\" >" );
                    appendBookmarks(helpLink.helpChilds, fullHttml);
                    fullHttml.append( "</bookmark>" );
                } else {
                    fullHttml.append( "<bookmark name=\"" + helpLink.name + "\" href=\"#" + helpLink.link + "\" />" );
                }
            }
        }
    }




    /**
     * Heading texts go into keywords1 and text before other tags into keywords2, both in the order
     * extractWords returns them, without removing repeats. All results are then echoed to standard
     * output.
     */
    private static void addKeywords( HelpLink helpLink, String fileContent ) {
        //1. LEVELS 1-6
        for (String couldKey : extractWords("</h1>", fileContent ) ) {
            helpLink.keywords1.add(couldKey);
        }
        for (String couldKey : extractWords("</h2>", fileContent ) ) {
            helpLink.keywords1.add(couldKey);
        }
        for (String couldKey : extractWords("</h3>", fileContent ) ) {
            helpLink.keywords1.add(couldKey);
        }
        for (String couldKey : extractWords("</h4>", fileContent ) ) {
            helpLink.keywords1.add(couldKey);
        }
        for (String couldKey : extractWords("</h5>", fileContent ) ) {
            helpLink.keywords1.add(couldKey);
        }
        for (String couldKey : extractWords("</h6>", fileContent ) ) {
            helpLink.keywords1.add(couldKey);
        }
        //2. UEBRIGE TAGS
        for (String couldKey : extractWords("</h7>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("</h6>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("</p>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("</b>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("</u>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("</i>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }

        for (String couldKey : extractWords("</li>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("</span>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("<br/>", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String couldKey : extractWords("<br />", fileContent ) ) {
            helpLink.keywords2.add(couldKey);
        }
        for (String s : helpLink.keywords1) {
            System.out.print( "\n 1 -> "  + s);
        }
        for (String s : helpLink.keywords2) {
            System.out.print( "\n 2 -> "  + s);
        }
    }

    /**
     * Drops everything from the last right-column div onward, then works backwards from the last
     * end tag. Each step cuts the content at that tag and takes only the text after the preceding
     * ">", so words come out in reverse document order. Hyphens become spaces, dots and the listed
     * punctuation and quote marks are removed, and the text is split on spaces. Words of one
     * character are dropped. Example: "<p>Drucken, ja: A-Z.</p>" yields "Drucken" and "ja".
     */
    private static  ArrayList<String> extractWords(String endTag, String fileContent) {
        //RECHTE SPALTE ABSCHNEIDEN, DANN VON HINTEN DEN TEXT VOR JEDEM END-TAG IN WOERTER ZERLEGEN
        ArrayList<String> keywords = new ArrayList<String>(  );
        final int indexOfSidebar = fileContent.lastIndexOf("<div id=\"rightcolumn\">");
        if( indexOfSidebar > 0 ) {
            fileContent = fileContent.substring(  0, indexOfSidebar );
        }
        int indexOfName = fileContent.lastIndexOf(endTag);
        // A tag at index 0 ends the loop just like a missing tag, because the check is greater
        // than zero.
        while( indexOfName > 0 ) {
            fileContent = fileContent.substring(  0, indexOfName );
            // For "<p>Text <b>fett</b> mehr</p>" and end tag "</p>" only " mehr" is taken here.
            String h_part = fileContent.substring(  fileContent.lastIndexOf( ">" )+1 );
            h_part = h_part.replaceAll("\n","").trim();
            h_part = h_part.replaceAll("\\s+"," " );
            h_part = h_part.replace("-"," ");
            h_part = h_part.replace(".","");
            //SATZZEICHEN
            h_part = h_part.replace(",","");
            h_part = h_part.replace("!", "");
            h_part = h_part.replace("?", "");
            h_part = h_part.replace(":", "");
            h_part = h_part.replace(",", "");
            h_part = h_part.replace("\u201a", "");
            h_part = h_part.replace("\u2019", "");
            h_part = h_part.replace("\u201e", "");
            h_part = h_part.replace("\u201c", "");
            h_part = h_part.replace("\"", "");
            h_part = h_part.replace("'", "");
            h_part = h_part.replace("(", "");
            h_part = h_part.replace(")", "");
            for ( String couldKey : Arrays.asList( h_part.split(" ") ) ) {
                if(couldKey.length() > 1 ) {
                    keywords.add(couldKey);
                }
            }
            indexOfName = fileContent.lastIndexOf(endTag);
        }
        return keywords;
    }


    /**
     * Builds help for this class's own package, so helpFiles and pdf_header.xhtml are looked up
     * relative to HelpBuilder.
     */
    public static void main(String[] args ) {
        build( HelpBuilder.class );
    }
}
