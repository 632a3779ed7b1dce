package com.evrevia.frontend;

public class OMochaClassFrontendForLanteRo 
{
   public void processInputFiles(String[] classfilepaths) throws Exception
   {
   }
}
