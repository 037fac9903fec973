package com.draterex.airsigengmulti;

import java.lang.reflect.Field;
import java.util.ArrayList;

final class ASEngine$2 implements Runnable {
   private final ArrayList candidates;
   private ASEngine engine;
   private final String first;
   private final ASEngine.OnPredefineRecognizingResultListener listener;
   private final String second;

   ASEngine$2(ASEngine engine, String first, String second, ArrayList candidates, ASEngine.OnPredefineRecognizingResultListener listener) {
      this.engine = engine;
      this.first = first;
      this.second = second;
      this.candidates = candidates;
      this.listener = listener;
   }

   @Override
   public final void run() {
      try {
         Object delegate = ASEngine.getEngineDelegate(this.engine);
         String firstArg = this.first;
         String secondArg = this.second;
         ArrayList candidateList = this.candidates;

         Object result;
         try {
            // The delegate and result classes are resolved at runtime through PayloadLoader.
            Class delegateClass = (Class)PayloadLoader.dispatch(27, '\u0000', 284);
            result = delegateClass.getMethod("a", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class}).invoke(delegate, new Object[]{firstArg, secondArg, null, candidateList});
         } catch (Throwable invokeError) {
            throw invokeError.getCause();
         }

         Object match = result;
         if (result == null) {
            this.listener.onResult(null, null, ASEngine.ASError.NOT_FOUND);
         } else {
            Class resultClass = (Class)PayloadLoader.dispatch(29, '\uf928', 1211);
            Field nameField = resultClass.getField("a");
            String name = (String)nameField.get(match);
            resultClass = (Class)PayloadLoader.dispatch(29, '\uf928', 1211);
            Field scoreField = resultClass.getField("d");
            float score = scoreField.getFloat(match);
            this.listener.onResult(name, score, null);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it, since run() cannot throw checked exceptions.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
