package com.ibm.cli.ixport.report.jaxb;

import com.watchmark.prospect.enterprise.api.document.Document;

/**
 * 
 * This class represents a wrapper for the exported XML file involved objects.
 * 
 */
public abstract class MarshallableDocument<D extends Document>
{
   public D document;


   /**
    * Leaves document null; setDocument must be called before subclasses such as MarshallableFolder
    * dereference getDocument().
    */
   protected MarshallableDocument()
   {

   }


   protected MarshallableDocument(final D document)
   {
      setDocument(document);
   }


   public void setDocument(final D document)
   {
      this.document = document;
   }


   public D getDocument()
   {
      return document;
   }
}
