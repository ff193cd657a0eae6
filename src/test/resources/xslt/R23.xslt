<?xml version="1.0" encoding="UTF-8"?>
<!-- Test transform of an R23 export file (no xml-version; reports in report-def elements) to the current version. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="/import-export-data-set">
    <xsl:copy><xsl:attribute name="xml-version">9.2.0</xsl:attribute><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
  <xsl:template match="report-def">
    <report-definition><xsl:apply-templates select="@*|node()"/></report-definition>
  </xsl:template>
</xsl:stylesheet>
