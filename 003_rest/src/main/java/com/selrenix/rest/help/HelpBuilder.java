/*
 * Generates help assets from per-language folders of xhtml pages. build walks each language
 * subfolder of the helpFiles resource folder, reads every page's h1 title and heading or text
 * keywords, nests the pages into a tree by their underscore-separated file names, and renders each
 * language into one PDF. The resulting HelpData is serialized to help.json beside the compiled
 * class and also in the source package folder when that folder exists. For each language, parsing
 * must finish before buildTree, because buildTree empties the flat list it is given. exportPdf
 * must run after buildTree because it walks the nested tree.
 */
package com.selrenix.rest.help;

import com.lowagie.text.DocumentException;
import com.selrenix.serialization.Serializer;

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

public class HelpBuilder {

    public static HelpData build(Class classurl) {
        System.out.print("\n Build "+classurl);
        // Folder holding one subfolder per language; the resource must resolve to a plain file URL
        // so FileUtils.toFile can turn it into a path.
        String url=FileUtils.toFile(classurl.getResource("helpFiles")).getPath();
        // Folder of the compiled class file with a trailing separator kept, since only the
        // "HelpBuilder.class" part is removed; it receives the first help.json.
        String saveUrl=FileUtils.toFile(classurl.getResource(classurl.getSimpleName()+".class")).getPath().replace(classurl.getSimpleName()+".class","");

        String workingDir= System.getProperty("user.dir");



        // Package as a path. For com.selrenix.rest.help.HelpBuilder this gives
        // "com/selrenix/rest/help/" (with the platform separator).
        String sep=classurl.getName().replaceFirst(classurl.getSimpleName(),"").replace(".", FileSystems.getDefault().getSeparator());

        // Source package folder under the working directory, so the tool expects to be run from
        // the module root; it receives helpBuild.txt, help.json and the PDFs.
        String sourceDir=workingDir+ FileSystems.getDefault().getSeparator()+"src"+ FileSystems.getDefault().getSeparator()+sep;
        File sourceDirFolder=new File(sourceDir);

        try {
            // Records the build time in milliseconds; a failed write is only logged and the build
            // goes on.
            FileUtils.writeStringToFile(new File(sourceDirFolder+"/helpBuild.txt"),""+System.currentTimeMillis());
        } catch (IOException ex) {
            Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        HelpData hd=new HelpData();

        File source=new File(url);
        if (source.exists() && source.isDirectory()) {
            File[] langFiles = source.listFiles();
            for (File f1 : Arrays.asList(langFiles)) {
                // Only subfolders count as languages; plain files directly in helpFiles are
                // ignored.
                if (f1.isDirectory())
                    addLanguageDir(hd, f1,sourceDirFolder);
            }
            try {
                // Serializes the whole tree with 4-space indentation; JSON or IO failures are
                // logged and the data is still returned.
                String out = ((JSONObject) Serializer.toJson(hd,true)).toString(4);
                File f1=new File(saveUrl+"help.json");
                FileUtils.writeStringToFile(f1, out);
                // The second copy is written only when the source folder exists.
                if (sourceDirFolder.exists() && sourceDirFolder.isDirectory()) {
                    File f2=new File(sourceDirFolder.getAbsolutePath()+ FileSystems.getDefault().getSeparator()+"help.json");
                    FileUtils.writeStringToFile(f2, out);
                }
            } catch (JSONException ex) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else {
            // A missing helpFiles folder aborts the build instead of returning empty data.
            throw new UnsupportedOperationException("Cnat Find Path:"+url);
        }
        return hd;
    }

    private static void addLanguageDir(HelpData hd, File langFile,File sourceDirFolder) {
        if (hd==null || langFile==null || !langFile.isDirectory())
            throw new UnsupportedOperationException("Irgendwas ist null");
        // A folder whose name matches an already added code, ignoring case, is skipped entirely,
        // so no duplicate language or PDF results.
        if (!hd.hasLanguage(langFile.getName())) {
            HelpLanguage lang=new HelpLanguage();
            lang.langCode=langFile.getName();
            File[] xhtmls=langFile.listFiles();
            for (File xhtml:Arrays.asList(xhtmls)) {
                if (xhtml.isFile())
                    parseXhtml(lang,xhtml);
            }

            lang.helpLinks = buildTree(lang.helpLinks);

            hd.languages.add(lang);
            exportPdf(lang,langFile,sourceDirFolder);
        }
    }

    /**
     * Nesting comes from the file-name stem split on underscores: a.xhtml is top level, a_b.xhtml
     * goes under a.xhtml, and a_b_c.xhtml goes under a_b.xhtml. Three passes place levels 1, 2 and
     * 3 in that order, so parents already exist when children are placed. Each pass iterates over
     * a copy because matched entries are removed from links. Anything left over, meaning level 4
     * or deeper, aborts the build. Sibling order follows the input order.
     */
    private static ArrayList<HelpLink> buildTree(ArrayList<HelpLink> links) {
        ArrayList<HelpLink> ret=new ArrayList();
        for (HelpLink hl:new ArrayList<HelpLink>(links)) {
            if (levelOf(hl.link)<=1) {
                ret.add(hl);
                links.remove(hl);
            }
        }
        for (HelpLink hl:new ArrayList<HelpLink>(links)) {
            if (levelOf(hl.link)==2) {
                String pali = ancestorFileName(hl.link,1);
                boolean found=false;
                for (HelpLink pa:ret) {
                    // Parent names match ignoring case, so A_b.xhtml still finds a.xhtml.
                    if (pa.link.equalsIgnoreCase(pali)) {
                        if (pa.helpChilds==null)
                            pa.helpChilds=new ArrayList<>();
                        pa.helpChilds.add(hl);
                        links.remove(hl);
                        found=true;
                        break;
                    }
                }
                if (!found)
                    throw new UnsupportedOperationException("Cant Find Parent for "+hl.link);
            }
        }
        for (HelpLink hl:new ArrayList<HelpLink>(links)) {
            if (levelOf(hl.link)==3) {
                String pali = ancestorFileName(hl.link,2);
                boolean found=false;
                // Level-3 parents are looked up only among the children of top-level pages.
                for (HelpLink pa1:ret) {
                    if (!pa1.hasChildren())
                        continue;
                    for (HelpLink pa:pa1.helpChilds) {
                        if (pa.link.equalsIgnoreCase(pali)) {
                            if (pa.helpChilds==null)
                                pa.helpChilds=new ArrayList<>();
                            pa.helpChilds.add(hl);
                            links.remove(hl);
                            found=true;
                            break;
                        }
                    }
                    if (found)
                        break;
                }
                if (!found)
                    throw new UnsupportedOperationException("Cant Find Parent2 for "+hl.link);
            }
        }

        if (!links.isEmpty()) // links that could not be placed in the tree
            throw new UnsupportedOperationException("Cant buildTree:"+links.toString());
        return ret;
    }

    /**
     * Counts underscore-separated parts before the first dot: a_b_c.xhtml gives 3. Only names
     * ending in .xhtml reach here, so a dot is always present.
     */
    private static int levelOf(String link) {
        String start=link.substring(0,link.indexOf("."));
        return start.split("_").length;
    }

    /**
     * Rebuilds an ancestor's file name from the first depth parts: a_b_c.xhtml with depth 2 gives
     * a_b.xhtml.
     */
    private static String ancestorFileName(String link,int depth) {
        String start=link.substring(0,link.indexOf("."));
        String []split=start.split("_");
        String ret="";

        boolean isFirst=true;
        for (int i=0;i<depth;i++) {
            if (isFirst)
                isFirst=false;
            else
                ret+="_";
            ret+=split[i];
        }
        ret+=".xhtml";
        return ret;
    }

    private static void parseXhtml(HelpLanguage lang, File xhtml) {
        if (lang==null || xhtml==null || !xhtml.isFile())
            throw new UnsupportedOperationException("Irgendwas ist null");
        // Files not ending in .xhtml are logged and skipped, which guarantees every stored link
        // name contains a dot for levelOf.
        if (xhtml.getName().endsWith(".xhtml")) {
            Logger.getLogger(HelpBuilder.class.getName()).log(Level.INFO, "Parse: " + xhtml.getName());
            try {
                String str= FileUtils.readFileToString(xhtml);
                // A page with no closing h1 after position 0 is left out entirely: not in the
                // tree, the JSON or the PDF.
                if (str.indexOf("</h1>")>0) {
                    // Titel

                    String titel= str.substring(0, str.indexOf("</h1>"));
                    // The title is the text between the last '>' before the first </h1> and that
                    // tag; for example, "<h1> Getting\n  started </h1>" gives "Getting started".
                    // Removing double quotes keeps the title from breaking the bookmark name
                    // attribute later.
                    titel= titel.substring(titel.lastIndexOf(">")+1);
                    titel=titel.replaceAll("\n","").trim().replaceAll("\\s+"," ").replace("\"","");
                    Logger.getLogger(HelpBuilder.class.getName()).log(Level.INFO, "Title: " + titel);
                    HelpLink hl=new HelpLink();
                    hl.link=xhtml.getName();
                    hl.name=titel;
                    lang.helpLinks.add(hl);
                    extractKeywords(hl,str);
                }
            } catch (IOException ex) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else {
            Logger.getLogger(HelpBuilder.class.getName()).log(Level.INFO, "Skip: " + xhtml.getName());
        }
    }

    private static void exportPdf(HelpLanguage la, File langDir,File sourceDirFolder) {
        try {
            // The header resource sits beside HelpBuilder and must end with an open head element,
            // because bookmarks and the closing head tag are appended after it.
            StringBuilder pdfHtml = new StringBuilder(FileUtils.readFileToString(new File(HelpBuilder.class.getResource("pdf_header.xhtml").getFile())));
            pdfHtml.append("<bookmarks>");
            appendBookmarks(la.helpLinks,pdfHtml);
            pdfHtml.append("</bookmarks>");

            pdfHtml.append("</head>\n <body >");
            appendPages(la.helpLinks,pdfHtml,langDir,true);
            pdfHtml.append("</body>\n </html>");

            // The merged document is written into the language folder and then handed to the
            // renderer as that file.
            FileUtils.writeStringToFile(new File(langDir.getAbsolutePath()+"/pdf.pdfhtml"),pdfHtml.toString());


            ITextRenderer renderer = new ITextRenderer();
            try {
                renderer.setDocument(new File(langDir.getAbsolutePath()+"/pdf.pdfhtml"));
                // One PDF per language, named like en_firstdoc.pdf, in the source package folder.
                File out=new File(sourceDirFolder+ FileSystems.getDefault().getSeparator()+la.langCode+"_firstdoc.pdf");
                out.createNewFile();
                OutputStream os = new FileOutputStream(out);



                // The stream is closed even when layout or rendering fails; IO and document errors
                // are only logged.
                try {
                    renderer.layout();
                    renderer.createPDF(os);
                } finally {
                    os.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(HelpWindow.class.getName()).log(Level.SEVERE, null, ex);
            } catch (DocumentException ex) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (IOException ex) {
            Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Points relative links at in-document anchors: href="a_b.xhtml" becomes href="#a_b.xhtml",
     * matching the anchor names written by appendPages. For mailto and http(s) links the added #
     * is removed again.
     */
    private static String fixLinks(String html) {
        html=html.replace("href=\"","href=\"#").replace("#mailto","mailto").replace("#http","http");
        return html;
    }

    /**
     * Appends page bodies depth-first, each parent before its children. Every page except the very
     * first starts with a page break and an anchor named after its file. isfirst is a local copy,
     * so only the first top-level page skips the break; recursive calls pass false.
     */
    private static void appendPages(ArrayList<HelpLink> links, StringBuilder pdfHtml, File langDir, boolean isfirst) {
         if (links==null || links.isEmpty())
            return;
        for (HelpLink hl:links) {
            try {
                if (isfirst) {
                    isfirst = false;
                }
                else {
                    pdfHtml.append("<div style=\" clear:both; page-break-before:always\"><a name=\"" + hl.link + "\" ></a></div>");
                }
                String str= fixLinks(FileUtils.readFileToString(new File(langDir.getAbsolutePath()+"/"+hl.link)));
                // Only the text between a literal <body> and </body> is taken, so pages must write
                // the body tag without attributes.
                pdfHtml.append(str.substring(str.indexOf("<body>")+6,str.indexOf("</body>")));
                if (hl.hasChildren())
                    appendPages(hl.helpChilds,pdfHtml,langDir,false);
            } catch (IOException ex) {
                Logger.getLogger(HelpBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Emits nested bookmark elements with the same order and shape as the page tree; leaf pages
     * get self-closing elements, and each href targets an anchor written by appendPages.
     */
    private static void appendBookmarks(ArrayList<HelpLink> links, StringBuilder back) {
        if (links==null || links.isEmpty())
            return;
        for (HelpLink hl:links) {
            if (hl.hasChildren()) {
                back.append("<bookmark name=\""+hl.name+"\" href=\"#"+hl.link+"\" >");
                appendBookmarks(hl.helpChilds,back);
                back.append("</bookmark>");
            }
            else {
                back.append("<bookmark name=\""+hl.name+"\" href=\"#"+hl.link+"\" />");
            }
        }
    }

    /**
     * Words before closing h1 to h6 tags go to keywords1. Words before h7, h6, p, b, u, i, li,
     * span and br tags go to keywords2, so h6 text lands in both lists. Duplicates are kept.
     */
    private static void extractKeywords(HelpLink hl, String str) {
        ArrayList<String> li=extractWords("</h1>",str);
        for (String r:li) hl.keywords1.add(r);
        li=extractWords("</h2>",str);
        for (String r:li) hl.keywords1.add(r);
        li=extractWords("</h3>",str);
        for (String r:li) hl.keywords1.add(r);
        li=extractWords("</h4>",str);
        for (String r:li) hl.keywords1.add(r);
        li=extractWords("</h5>",str);
        for (String r:li) hl.keywords1.add(r);
        li=extractWords("</h6>",str);
        for (String r:li) hl.keywords1.add(r);

        li=extractWords("</h7>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</h6>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</p>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</b>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</u>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</i>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</li>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("</span>",str);
        for (String r:li) hl.keywords2.add(r);

        li=extractWords("<br/>",str);
        for (String r:li) hl.keywords2.add(r);
        li=extractWords("<br />",str);
        for (String r:li) hl.keywords2.add(r);

        // Keywords are echoed to standard output.
        for (String kw:hl.keywords1)
            System.out.print("\n 1 -> "+kw);
        for (String kw:hl.keywords2)
            System.out.print("\n 2 -> "+kw);
    }

    /**
     * Collects words from the text directly before each occurrence of tagname, scanning from the
     * end. Each round cuts the string at the last tag and takes what follows the last '>' before
     * it, so the string shrinks and the loop ends. A tag at position 0 is not read. For example,
     * "<p>see <b>this</b> now</p>" with </p> yields only "now". Results come in reverse document
     * order.
     */
    private static ArrayList<String> extractWords(String tagname, String pareString) {
        ArrayList<String> ret=new ArrayList<>();

        // Everything from the last rightcolumn div onward is excluded from keyword search.
        if (pareString.lastIndexOf("<div id=\"rightcolumn\">")>0) {
            pareString = pareString.substring(0, pareString.lastIndexOf("<div id=\"rightcolumn\">"));
        }
        while (pareString.lastIndexOf(tagname)>0) {
            pareString = pareString.substring(0, pareString.lastIndexOf(tagname));
            String words = pareString.substring(pareString.lastIndexOf(">")+1);

            // Drops line breaks, collapses whitespace, turns hyphens into spaces, and strips
            // punctuation, brackets and quote characters before splitting on spaces.
            String last=words.replaceAll("\n", "").trim().replaceAll("\\s+", " ").replace("-", " ").replace(".", "").replace(",", "").replace("!", "")
                    .replace("?", "").replace(":", "").replace(",", "").replace("\u201a", "").replace("\u2019", "").replace("\u201e","").replace("\u201c", "").replace("\"", "").replace("'", "").replace("(", "").replace(")", "");
            String []spl=last.split(" ");

            for (String s:Arrays.asList(spl)) {
                // Empty and single-character fragments are dropped.
                if (s.length()>1) {
                    ret.add(s);
                }
            }
        }

        return ret;
    }

    /**
     * Builds help for this class's own package.
     */
    public static void main(String args[]) {
        build(HelpBuilder.class);
    }

}
