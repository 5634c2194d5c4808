/*
 * Parses the predicate into a tree of closures, then applies it to each stored object whose class
 * is the query's class or a subclass of it, over the DbData and ContainerData nodes in scope. The
 * outcome is kept per query node in a weak map: either an empty string or the error message.
 * Further reads of the children reuse that outcome, and an error is rethrown each time, until
 * setAttribute on the query clears it. One operator table feeds both the registration with
 * ooOperatorsList and the set of word operators that the parser accepts as calls.
 */
package com.dorvevik.assist.api.stub;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the engine's query part. At start it registers the predicate operators with ooOperatorsList. A
 * PqlQuery element (scope 0-0-0-0, a database or a container; class; predicate) is evaluated over the stored objects
 * when its children are read after one of its attributes was set: it then holds one element per object of the class
 * or a subclass of it for which the predicate is true (oid, class, namespace, isReadOnly). A predicate that cannot be
 * parsed or evaluated makes reading the children fail with its message, which also goes to the log listener.
 */
public class QueryEvaluation extends EngineExtension
{
   private static final String ALL = "33554431";
   private static final String SIMPLE = "8191";
   private static final String COLLECTION = "33488896";
   private static final long DAY = 86400000L;

   /**
    * The operators by group: token, description (its first word files the operator in the query plug-in), operand
    * types, result type, number of operands, precedence (higher binds tighter).
    */
   private static final String[][][] OPERATORS = {
      {
         {"||", "Logical or: true when either operand is true", "16,16", "16", "2", "1"},
         {"&&", "Logical and: true when both operands are true", "16,16", "16", "2", "2"},
         {"!", "Logical not: true when the operand is false", "16", "16", "1", "7"}},
      {
         {"==", "Relational: equal to", ALL + "," + ALL, "16", "2", "3"},
         {"!=", "Relational: not equal to", ALL + "," + ALL, "16", "2", "3"},
         {"<", "Relational: less than", SIMPLE + "," + SIMPLE, "16", "2", "3"},
         {"<=", "Relational: less than or equal to", SIMPLE + "," + SIMPLE, "16", "2", "3"},
         {">", "Relational: greater than", SIMPLE + "," + SIMPLE, "16", "2", "3"},
         {">=", "Relational: greater than or equal to", SIMPLE + "," + SIMPLE, "16", "2", "3"}},
      {
         {"=~", "Regular expression match: the whole string matches the pattern", "480,480", "16", "2", "3"},
         {"=~~", "Regular expression match ignoring case", "480,480", "16", "2", "3"},
         {"!~", "Regular expression mismatch: the string does not match the pattern", "480,480", "16", "2", "3"}},
      {
         {"+", "Arithmetic: sum", "15,15", "15", "2", "4"},
         {"-", "Arithmetic: difference", "15,15", "15", "2", "4"},
         {"*", "Arithmetic: product", "15,15", "15", "2", "5"},
         {"/", "Arithmetic: quotient", "15,15", "15", "2", "5"},
         {"%", "Arithmetic: remainder", "15,15", "15", "2", "5"}},
      {
         {"ANY_EQUAL", "Set: true when an element of the collection equals the value (or one of the values)",
               COLLECTION + "," + ALL, "16", "2", "8"},
         {"ALL_EQUAL", "Set: true when every element of the collection equals the value (or one of the values)",
               COLLECTION + "," + ALL, "16", "2", "8"}},
      {
         {"COUNT", "Reference list: the number of elements of a collection", COLLECTION, "3", "1", "8"},
         {"LENGTH", "Reference list: the length of a string or a collection", "33489376", "3", "1", "8"},
         {"IS_EMPTY", "Reference list: true when the collection has no element", COLLECTION, "16", "1", "8"},
         {"IS_NULL", "Reference list: true when the reference is not set", "16384", "16", "1", "8"},
         {"IS_VALID", "Reference list: true when the reference leads to an existing object", "16384", "16", "1", "8"}},
      {
         {"NOW", "Date/time: the current date and time", "", "2048", "0", "8"},
         {"TODAY", "Date/time: the current date", "", "512", "0", "8"}},
      {
         {"KIND_OF", "Class type: true when the referenced object is of the class or of a subclass of it",
               "16384,8192", "16", "2", "8"}}};

   /** The operators written as calls, with their number of operands. */
   private static final Map<String, Integer> FUNCTIONS = new HashMap<String, Integer>();
   private static final String DATE = "\\d{1,2}/\\d{1,2}/\\d{2,4}";
   private static final String TIME = "\\d+(?::\\d+){1,3}(?:\\s*[aApP][mM]\\b)?";
   private static final String[] TOKEN_KINDS = {"temporal", "number", "string", "ref", "variable", "literal", "name",
         "symbol"};
   private static final Pattern TOKEN = Pattern.compile("\\s*(?:(?<temporal>" + DATE + "(?:\\s+" + TIME + ")?|" + TIME
         + ")|(?<number>(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)|(?<string>'[^']*'|\"[^\"]*\")"
         + "|(?<ref>#\\d+-\\d+-\\d+-\\d+)|(?<variable>\\$\\w+(?::\\w+)?)|(?<literal>(?i:class|object):\\w+(?:(?:\\.|::)\\w+)*)"
         + "|(?<name>[A-Za-z_]\\w*)|(?<symbol>=~~|&&|\\|\\||==|!=|<=|>=|=~|!~|::|->|[-+*/%<>!()\\[\\],.:]))");
   private static final Pattern DATE_PART = Pattern.compile("(\\d{1,4})[/-](\\d{1,2})[/-](\\d{1,4})");
   private static final Pattern TIME_PART = Pattern.compile("(\\d+):(\\d+)(?::(\\d+))?(?::(\\d+))?\\s*([aApP][mM])?");
   /** The subscript [] of a path: every element. */
   private static final Object EVERY = new Object();

   static
   {
      for (String[][] group : OPERATORS)
         for (String[] operator : group)
            if (operator[0].matches("\\w+"))
               FUNCTIONS.put(operator[0], Integer.parseInt(operator[4]));
   }

   /** The queries whose children are up to date, with "" or the message of the error their evaluation gave. */
   private final Map<Node, String> mEvaluated = new WeakHashMap<Node, String>();

   /** A parsed predicate or part of one: its value for an object. */
   private interface Expr
   {
      Object eval(Node object);
   }

   /** Values besides Long, Double, Boolean, String, List (a collection) and Node (an embedded object). */
   private record Oid(String oid)
   {
   }

   private record ClassName(String name)
   {
   }

   private record ObjectLiteral(String className, Map<String, Object> values)
   {
   }

   /**
    * kind D: a date (days since 1970), T: a time (ms of the day), X: a date and time (ms since 1970), I: an interval
    * (seconds), ?: literal text, read as the kind of what it is compared with.
    */
   private record Temporal(char kind, long value, String text)
   {
   }

   // ------------------------------------------------------------------------------------------ operators ----

   public int getNumberOfOperatorGroups()
   {
      return OPERATORS.length;
   }

   public int getNumberOfOperators(int group)
   {
      return OPERATORS[group].length;
   }

   public void getOperator(int group, int index)
   {
      String[] operator = OPERATORS[group][index];
      int operands = Integer.parseInt(operator[4]);
      Engine.callback("com.dorvevik.assist.api.ooOperatorsList", "jniRegister", new Class<?>[] {String.class,
            String.class, String.class, String.class, int.class, int.class, int.class, int.class, boolean.class},
            operator[1].split(":")[0], operator[1], operator[0], operator[2], Integer.parseInt(operator[3]), operands,
            operands, Integer.parseInt(operator[5]), false);
   }

   // -------------------------------------------------------------------------------------------- queries ----

   public boolean setAttribute(Node node, String name, String value)
   {
      if (node.is("PqlQuery"))
         mEvaluated.remove(node);
      return false;
   }

   public void beforeChildAccess(Node node)
   {
      if (!node.is("PqlQuery"))
         return;
      if (!mEvaluated.containsKey(node))
      {
         for (Node hit : new ArrayList<Node>(node.getChildren()))
            node.remove(hit);
         try
         {
            for (Node object : run(node))
            {
               Node hit = node.add(new Node(object.getName()));
               for (String attribute : new String[] {"oid", "class", "namespace", "isReadOnly"})
                  hit.set(attribute, object.get(attribute));
            }
            mEvaluated.put(node, "");
            Engine.log("Query", "Found " + node.getChildren().size() + " objects of class " + node.get("class")
                  + " where " + (node.get("predicate").isBlank() ? "true" : node.get("predicate")));
         }
         catch (RuntimeException e)
         {
            String message = e instanceof FdException ? e.getMessage() : "The query failed: " + e.getMessage();
            mEvaluated.put(node, message);
            Engine.log("Query", message);
         }
      }
      if (mEvaluated.get(node).length() > 0)
         throw new FdException(mEvaluated.get(node));
   }

   /** The objects in the scope of the query of its class (subclasses included) that fulfil its predicate. */
   private static List<Node> run(Node query)
   {
      Federation federation = Engine.getFederation();
      String className = query.get("class").isBlank() ? "ooObj" : query.get("class").trim();
      Node clazz = federation.findClass("", className);
      if (clazz == null)
         throw new FdException("Class " + className + " does not exist in the schema");
      Expr predicate = new Parser(query.get("predicate")).parse();
      String scope = query.get("scope").isBlank() ? Federation.NULL_OID : query.get("scope");
      int[] oid = Federation.parseOid(scope);
      if (oid[0] != 0 && federation.findData(Federation.dbOid(scope)) == null)
         throw new FdException("The scope of the query, " + scope + ", does not exist");
      List<Node> hits = new ArrayList<Node>();
      for (Node db : federation.getData().children("DbData"))
         for (Node container : db.children("ContainerData"))
            if ((oid[0] == 0 || Federation.parseOid(container.get("oid"))[0] == oid[0])
                  && (oid[1] == 0 || Federation.parseOid(container.get("oid"))[1] == oid[1]))
               for (Node object : container.getChildren())
                  if ((object.is("Object") || object.is("ContainerObject"))
                        && isKindOf(federation.findClass(object.get("namespace"), object.get("class")), clazz)
                        && (predicate == null || condition(predicate, object)))
                     hits.add(object);
      return hits;
   }

   private static boolean isKindOf(Node clazz, Node wanted)
   {
      if (clazz == null || clazz == wanted || wanted.get("name").equals("ooObj"))
         return clazz != null;
      Node shape = Federation.latestShape(clazz);
      if (shape != null)
         for (Node base : shape.child("Bases").getChildren())
         {
            Node baseShape = Engine.getFederation().findShape(base.get("baseShapeNumber"));
            if (baseShape != null && isKindOf(baseShape.getParent(), wanted))
               return true;
         }
      return false;
   }

   // ------------------------------------------------------------------------------------------- parsing ----

   /**
    * Reads predicate text: || below && below the relational and regular expression operators below + - below * / %
    * below the unary ! and -; operands are parenthesised expressions, collections (a , b), literals, calls and
    * attribute paths (a.b, a[1], a[], Base.a, with :: or -> as well as the dot).
    */
   private static final class Parser
   {
      private final String mText;
      private final List<String[]> mTokens = new ArrayList<String[]>();
      private int mNext;

      Parser(String text)
      {
         mText = text;
         Matcher matcher = TOKEN.matcher(text);
         for (int at = 0; !text.substring(at).isBlank(); at = matcher.end())
         {
            if (!matcher.region(at, text.length()).lookingAt())
               throw error("cannot read '" + text.substring(at).trim() + "'");
            for (String kind : TOKEN_KINDS)
               if (matcher.group(kind) != null)
               {
                  mTokens.add(new String[] {kind, matcher.group(kind)});
                  break;
               }
         }
      }

      /** The predicate, or null for none. */
      Expr parse()
      {
         if (mTokens.isEmpty())
            return null;
         Expr predicate = or();
         if (mNext < mTokens.size())
            throw error("unexpected '" + mTokens.get(mNext)[1] + "'");
         return predicate;
      }

      private FdException error(String problem)
      {
         return new FdException("Cannot parse the predicate " + mText.trim() + ": " + problem);
      }

      private boolean accept(String symbol)
      {
         if (mNext < mTokens.size() && mTokens.get(mNext)[0].equals("symbol") && mTokens.get(mNext)[1].equals(symbol))
         {
            mNext++;
            return true;
         }
         return false;
      }

      /** The first of symbols that comes next (and is passed), or null. */
      private String accept(String... symbols)
      {
         for (String symbol : symbols)
            if (accept(symbol))
               return symbol;
         return null;
      }

      private void expect(String symbol)
      {
         if (!accept(symbol))
            throw error("expected '" + symbol + "'" + (mNext < mTokens.size() ? " before '" + mTokens.get(mNext)[1]
                  + "'" : " at the end"));
      }

      private String[] next(String what)
      {
         if (mNext == mTokens.size())
            throw error(what + " is missing at the end");
         return mTokens.get(mNext++);
      }

      private Expr or()
      {
         Expr left = and();
         while (accept("||"))
         {
            Expr first = left, second = and();
            left = object -> condition(first, object) || condition(second, object);
         }
         return left;
      }

      private Expr and()
      {
         Expr left = comparison();
         while (accept("&&"))
         {
            Expr first = left, second = comparison();
            left = object -> condition(first, object) && condition(second, object);
         }
         return left;
      }

      private Expr comparison()
      {
         Expr left = sum();
         String operator = accept("==", "!=", "<=", ">=", "<", ">", "=~~", "=~", "!~");
         if (operator == null)
            return left;
         Expr right = sum();
         return object -> compare(operator, left.eval(object), right.eval(object));
      }

      private Expr sum()
      {
         Expr left = product();
         for (String operator = accept("+", "-"); operator != null; operator = accept("+", "-"))
            left = arithmetic(operator, left, product());
         return left;
      }

      private Expr product()
      {
         Expr left = unary();
         for (String operator = accept("*", "/", "%"); operator != null; operator = accept("*", "/", "%"))
            left = arithmetic(operator, left, unary());
         return left;
      }

      private static Expr arithmetic(String operator, Expr left, Expr right)
      {
         return object -> QueryEvaluation.arithmetic(operator, left.eval(object), right.eval(object));
      }

      private Expr unary()
      {
         if (accept("!"))
         {
            Expr operand = unary();
            return object -> !condition(operand, object);
         }
         if (accept("-"))
            return arithmetic("-", object -> 0L, unary());
         return primary();
      }

      private Expr primary()
      {
         String[] token = next("an operand");
         String text = token[1];
         Object constant;
         switch (token[0])
         {
            case "number":
               constant = text.matches("\\d+") ? (Object) Long.valueOf(text) : Double.valueOf(text);
               break;
            case "string":
               constant = text.substring(1, text.length() - 1);
               break;
            case "temporal":
               constant = new Temporal('?', 0, text);
               break;
            case "ref":
               constant = new Oid(text.substring(1));
               break;
            case "variable":
               throw error("the variable " + text + " has no value: bind it before the query runs");
            case "literal":
               if (!text.regionMatches(true, 0, "class:", 0, 6))
                  return objectLiteral(text.substring(text.indexOf(':') + 1));
               constant = new ClassName(text.substring(6));
               break;
            case "name":
               if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
                  constant = Boolean.valueOf(text.toLowerCase());
               else
                  return accept("(") ? call(text) : path(text);
               break;
            default:
               if (!text.equals("("))
                  throw error("unexpected '" + text + "'");
               Expr first = or();
               if (accept(")"))
                  return first;
               List<Expr> elements = new ArrayList<Expr>(List.of(first));
               while (accept(","))
                  elements.add(or());
               expect(")");
               return object -> values(elements, object);
         }
         return object -> constant;
      }

      private Expr objectLiteral(String className)
      {
         Map<String, Expr> members = new LinkedHashMap<String, Expr>();
         expect("(");
         do
         {
            String[] member = next("a member name");
            if (!member[0].equals("name"))
               throw error("expected a member name instead of '" + member[1] + "'");
            expect(":");
            members.put(member[1], unary());
         }
         while (accept(","));
         expect(")");
         return object ->
         {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            members.forEach((member, value) -> values.put(member, value.eval(object)));
            return new ObjectLiteral(className, values);
         };
      }

      private Expr call(String name)
      {
         String function = name.toUpperCase();
         if (!FUNCTIONS.containsKey(function))
            throw error("unknown operator " + name);
         List<Expr> arguments = new ArrayList<Expr>();
         if (!accept(")"))
         {
            do
               arguments.add(or());
            while (accept(","));
            expect(")");
         }
         if (arguments.size() != FUNCTIONS.get(function))
            throw error(name + " takes " + FUNCTIONS.get(function) + " operands, not " + arguments.size());
         return object -> QueryEvaluation.call(function, values(arguments, object));
      }

      private Expr path(String first)
      {
         List<Object> steps = new ArrayList<Object>(List.of(first));
         while (true)
         {
            if (accept(".", "::", "->") != null)
            {
               String[] member = next("a member name");
               if (!member[0].equals("name"))
                  throw error("expected a member name instead of '" + member[1] + "'");
               steps.add(member[1]);
            }
            else if (accept("["))
            {
               if (accept("]"))
                  steps.add(EVERY);
               else
               {
                  steps.add(or());
                  expect("]");
               }
            }
            else
               return object -> resolve(object, steps, 0, object);
         }
      }
   }

   // ---------------------------------------------------------------------------------------- evaluation ----

   private static List<Object> values(List<Expr> expressions, Node object)
   {
      List<Object> values = new ArrayList<Object>();
      for (Expr expression : expressions)
         values.add(expression.eval(object));
      return values;
   }

   private static boolean condition(Expr expression, Node object)
   {
      Object value = expression.eval(object);
      if (value instanceof Boolean)
         return (Boolean) value;
      throw new FdException("Not a condition (true or false): " + describe(value));
   }

   /**
    * The value of the path steps (member names, subscript expressions, EVERY) from step on, starting at node within
    * object; references are followed, and a to-many relationship or an array without subscript gives a collection.
    */
   private static Object resolve(Node node, List<Object> steps, int step, Node object)
   {
      boolean memberNext = step < steps.size() && steps.get(step) instanceof String;
      if (node == null)
         return null;
      if (memberNext && (node.is("Ref") || node.is("ToOne") || node.is("RefElement")))
         return resolve(target(node.get("oid")), steps, step, object);
      if (memberNext && node.is("ToMany") || step < steps.size() && steps.get(step) == EVERY && !node.is("String"))
      {
         List<Object> values = new ArrayList<Object>();
         int next = memberNext ? step : step + 1;
         for (Node element : node.getChildren())
         {
            Object value = resolve(element, steps, next, object);
            if (value instanceof List)
               values.addAll((List<?>) value);
            else
               values.add(value);
         }
         return values;
      }
      if (step == steps.size() || steps.get(step) == EVERY)
         return value(node);
      if (memberNext)
      {
         String name = (String) steps.get(step);
         Node member = member(node, name);
         if (member != null)
            return resolve(member, steps, step + 1, object);
         // a qualified base class name (a.b.Base.x): skip the namespace parts up to the base class
         for (int later = step; later < steps.size(); later++)
            if (steps.get(later) instanceof String && inherited(node, (String) steps.get(later)) != null)
               return resolve(inherited(node, (String) steps.get(later)), steps, later + 1, object);
         throw new FdException("Class " + (node.is("Inherited") ? node.get("name") : node.get("class"))
               + " has no attribute " + name);
      }
      Object index = ((Expr) steps.get(step)).eval(object);
      if (!(index instanceof Long))
         throw new FdException("An array index must be a whole number, not " + describe(index));
      int at = (int) Math.max(-1, Math.min((Long) index, Integer.MAX_VALUE));
      if (node.is("String"))
         return at >= 0 && at < node.get("value").length() ? String.valueOf(node.get("value").charAt(at)) : null;
      return resolve(node.child(at), steps, step + 1, object);
   }

   /** The member value element of that name in an object or embedded object, inherited ones included. */
   private static Node member(Node node, String name)
   {
      for (Node child : node.getChildren())
         if (child.get("name").equals(name) && !child.is("Inherited") && !child.getName().startsWith("Name"))
            return child;
      for (Node base : node.children("Inherited"))
         if (member(base, name) != null)
            return member(base, name);
      return null;
   }

   /** The members an object has from the base class of that name. */
   private static Node inherited(Node node, String name)
   {
      for (Node base : node.children("Inherited"))
         if (base.get("name").equals(name) || inherited(base, name) != null)
            return base.get("name").equals(name) ? base : inherited(base, name);
      return null;
   }

   /** The object an oid leads to (a container's object for a container), or null. */
   private static Node target(String oid)
   {
      if (Arrays.equals(Federation.parseOid(oid), new int[4]))
         return null;
      Node node = Engine.getFederation().findData(Federation.cleanOid(oid));
      return node != null && node.is("ContainerData") ? node.child(0) : node;
   }

   /** The value a member value element holds. */
   private static Object value(Node node)
   {
      String kind = node.getName().replace("Element", "");
      switch (kind)
      {
         case "Basic":
            String type = node.get("type");
            String number = node.has("floatValue") ? node.get("floatValue") : node.has("uintValue")
                  ? node.get("uintValue") : node.get("intValue");
            if (type.equals("boolean"))
               return !number.equals("0");
            if (type.startsWith("char"))
               return String.valueOf((char) Long.parseLong(number));
            return type.startsWith("float") ? (Object) Double.valueOf(number) : Long.valueOf(number);
         case "String":
            return node.get("value");
         case "Date":
         case "Time":
         case "DateTime":
         case "Interval":
            return node.get("value").isBlank() ? null
                  : temporal(node.get("value"), kind.equals("DateTime") ? 'X' : kind.charAt(0));
         case "Ref":
         case "ToOne":
         case "JArray":
            return new Oid(node.get("oid"));
         case "ToMany":
         case "FixedArray":
         case "VariableArray":
            List<Object> values = new ArrayList<Object>();
            for (Node element : node.getChildren())
               values.add(value(element));
            return values;
         default:
            return node;
      }
   }

   /** Whether a op b holds; with a collection on one side only, whether it holds for one of its elements. */
   private static boolean compare(String operator, Object a, Object b)
   {
      if (a instanceof List != b instanceof List)
      {
         for (Object element : (List<?>) (a instanceof List ? a : b))
            if (a instanceof List ? compare(operator, element, b) : compare(operator, a, element))
               return true;
         return false;
      }
      if (operator.contains("~"))
      {
         if (!(a instanceof String) || !(b instanceof String))
            throw new FdException("The operator " + operator + " compares a string with a pattern, not "
                  + describe(a) + " with " + describe(b));
         boolean matches = Pattern.compile((String) b, operator.equals("=~~") ? Pattern.CASE_INSENSITIVE : 0)
               .matcher((String) a).matches();
         return operator.equals("!~") != matches;
      }
      if (a == null || b == null)
         return operator.equals("==") ? a == b : operator.equals("!=") && a != b;
      int order = order(a, b);
      switch (operator)
      {
         case "==":
            return order == 0;
         case "!=":
            return order != 0;
         case "<":
            return order < 0;
         case "<=":
            return order <= 0;
         case ">":
            return order > 0;
         default:
            return order >= 0;
      }
   }

   /** The order of two values of comparable kinds (for collections and objects: 0 when equal, else 1). */
   private static int order(Object a, Object b)
   {
      if (a instanceof Temporal || b instanceof Temporal)
      {
         Temporal x = typed(a, b), y = typed(b, a);
         if (x.kind() != y.kind() && ("TI".indexOf(x.kind()) >= 0 || "TI".indexOf(y.kind()) >= 0))
            throw new FdException("Cannot compare " + describe(x) + " with " + describe(y));
         return Long.compare(x.kind() == 'D' ? x.value() * DAY : x.value(), y.kind() == 'D' ? y.value() * DAY
               : y.value());
      }
      if (a instanceof String && b instanceof Number && ((String) a).length() == 1)
         return order((long) ((String) a).charAt(0), b);
      if (b instanceof String && a instanceof Number && ((String) b).length() == 1)
         return order(a, (long) ((String) b).charAt(0));
      if (a instanceof Long && b instanceof Long)
         return Long.compare((Long) a, (Long) b);
      if (a instanceof Number && b instanceof Number)
         return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      if (a instanceof String && b instanceof String)
         return ((String) a).compareTo((String) b);
      if (a instanceof Boolean && b instanceof Boolean)
         return ((Boolean) a).compareTo((Boolean) b);
      if (a instanceof Oid && b instanceof Oid)
         return Arrays.compare(Federation.parseOid(((Oid) a).oid()), Federation.parseOid(((Oid) b).oid()));
      if (a instanceof ClassName && b instanceof ClassName)
         return ((ClassName) a).name().replace("::", ".").compareTo(((ClassName) b).name().replace("::", "."));
      if (a instanceof List && b instanceof List)
      {
         List<?> x = (List<?>) a, y = (List<?>) b;
         for (int i = 0; i < x.size() && x.size() == y.size(); i++)
            if (!compare("==", x.get(i), y.get(i)))
               return 1;
         return x.size() == y.size() ? 0 : 1;
      }
      if (a instanceof ObjectLiteral && b instanceof Node)
         return order(b, a);
      if (a instanceof Node && b instanceof ObjectLiteral)
      {
         ObjectLiteral literal = (ObjectLiteral) b;
         String className = literal.className().replace("::", ".");
         if (!className.substring(className.lastIndexOf('.') + 1).equals(((Node) a).get("class")))
            return 1;
         for (Map.Entry<String, Object> member : literal.values().entrySet())
            if (!compare("==", resolve((Node) a, List.of(member.getKey()), 0, (Node) a), member.getValue()))
               return 1;
         return 0;
      }
      throw new FdException("Cannot compare " + describe(a) + " with " + describe(b));
   }

   /** value as a date, time, date-time or interval, literal text read as the kind of other. */
   private static Temporal typed(Object value, Object other)
   {
      if (!(value instanceof Temporal))
         throw new FdException("Cannot compare " + describe(value) + " with " + describe(other));
      Temporal temporal = (Temporal) value;
      if (temporal.kind() != '?')
         return temporal;
      String text = temporal.text();
      char kind = other instanceof Temporal && ((Temporal) other).kind() != '?' ? ((Temporal) other).kind()
            : text.contains("/") ? 'D' : text.matches(".*[aApP][mM]") || text.split(":").length < 4 ? 'T' : 'I';
      return temporal(text, kind == 'D' && text.contains(":") ? 'X' : kind);
   }

   /** Reads a date (M/d/yyyy or yyyy-M-d), a time (h:m[:s[:ms]] [am|pm]), both, or an interval (d:h:m:s). */
   private static Temporal temporal(String text, char kind)
   {
      String value = text.trim();
      try
      {
         if (kind == 'I')
         {
            String[] parts = value.split(":");
            long seconds = 0;
            for (int i = 0; i < parts.length; i++)
               seconds += Long.parseLong(parts[i].trim()) * new long[] {86400, 3600, 60, 1}[4 - parts.length + i];
            return new Temporal('I', seconds, value);
         }
         Matcher date = DATE_PART.matcher(value);
         boolean hasDate = date.find();
         long day = 0;
         if (hasDate)
         {
            boolean yearFirst = date.group(1).length() > 2;
            int year = Integer.parseInt(date.group(yearFirst ? 1 : 3));
            day = LocalDate.of(year < 100 ? year + (year < 50 ? 2000 : 1900) : year,
                  Integer.parseInt(date.group(yearFirst ? 2 : 1)), Integer.parseInt(date.group(yearFirst ? 3 : 2)))
                  .toEpochDay();
         }
         Matcher time = TIME_PART.matcher(value);
         boolean hasTime = time.find(hasDate ? date.end() : 0);
         long ms = 0;
         if (hasTime)
         {
            int hour = Integer.parseInt(time.group(1));
            if (time.group(5) != null)
               hour = hour % 12 + (time.group(5).equalsIgnoreCase("pm") ? 12 : 0);
            ms = LocalTime.of(hour, Integer.parseInt(time.group(2)), time.group(3) == null ? 0
                  : Integer.parseInt(time.group(3))).toSecondOfDay() * 1000L
                  + (time.group(4) == null ? 0 : Integer.parseInt(time.group(4)));
         }
         if (kind == 'T' ? hasTime : hasDate)
            return new Temporal(kind, kind == 'D' ? day : kind == 'T' ? ms : day * DAY + ms, value);
      }
      catch (NumberFormatException | DateTimeException | IndexOutOfBoundsException e)
      {
         // reported below
      }
      throw new FdException("'" + value + "' is not a valid " + kindName(kind));
   }

   private static String kindName(char kind)
   {
      return kind == 'D' ? "date" : kind == 'T' ? "time" : kind == 'X' ? "date and time" : "interval";
   }

   private static Object arithmetic(String operator, Object a, Object b)
   {
      if (a == null || b == null)
         return null;
      if (!(a instanceof Number) || !(b instanceof Number))
         throw new FdException("The operator " + operator + " needs numbers, not " + describe(a) + " and "
               + describe(b));
      if (a instanceof Long && b instanceof Long && !operator.equals("/"))
      {
         long x = (Long) a, y = (Long) b;
         return operator.equals("+") ? x + y : operator.equals("-") ? x - y : operator.equals("*") ? x * y : x % y;
      }
      double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
      return operator.equals("+") ? x + y : operator.equals("-") ? x - y : operator.equals("*") ? x * y
            : operator.equals("/") ? x / y : x % y;
   }

   private static Object call(String function, List<Object> arguments)
   {
      Object first = arguments.isEmpty() ? null : arguments.get(0);
      switch (function)
      {
         case "ANY_EQUAL":
         case "ALL_EQUAL":
            boolean all = function.equals("ALL_EQUAL");
            Object wanted = arguments.get(1);
            for (Object element : collection(function, first))
               if (compare("==", wanted instanceof List ? wanted : Arrays.asList(wanted), element) != all)
                  return !all;
            return all;
         case "COUNT":
         case "LENGTH":
            return first instanceof String ? ((String) first).length() : (long) collection(function, first).size();
         case "IS_EMPTY":
            return first instanceof String ? ((String) first).isEmpty() : collection(function, first).isEmpty();
         case "IS_NULL":
            return first == null || first instanceof Oid && Arrays.equals(Federation.parseOid(((Oid) first).oid()),
                  new int[4]);
         case "IS_VALID":
            return first instanceof Oid && target(((Oid) first).oid()) != null;
         case "NOW":
            return new Temporal('X', LocalDate.now().toEpochDay() * DAY + LocalTime.now().toSecondOfDay() * 1000L,
                  "now");
         case "TODAY":
            return new Temporal('D', LocalDate.now().toEpochDay(), "today");
         default:
            if (!(arguments.get(1) instanceof ClassName))
               throw new FdException(function + " needs a class such as class:C as its second operand, not "
                     + describe(arguments.get(1)));
            String className = ((ClassName) arguments.get(1)).name();
            Node wantedClass = Engine.getFederation().findClass("", className);
            if (wantedClass == null)
               throw new FdException("Class " + className + " does not exist in the schema");
            Node object = first instanceof Oid ? target(((Oid) first).oid()) : first instanceof Node ? (Node) first
                  : null;
            return object != null && isKindOf(Engine.getFederation().findClass(object.get("namespace"),
                  object.get("class")), wantedClass);
      }
   }

   private static List<?> collection(String function, Object value)
   {
      if (value == null)
         return List.of();
      if (!(value instanceof List))
         throw new FdException(function + " needs a collection, not " + describe(value));
      return (List<?>) value;
   }

   /** A value as the messages name it. */
   private static String describe(Object value)
   {
      if (value == null)
         return "no value";
      if (value instanceof String)
         return "the string '" + value + "'";
      if (value instanceof Number || value instanceof Boolean)
         return "the value " + value;
      if (value instanceof Temporal)
         return ((Temporal) value).kind() == '?' ? ((Temporal) value).text()
               : "the " + kindName(((Temporal) value).kind()) + " " + ((Temporal) value).text();
      if (value instanceof Oid)
         return "the reference #" + ((Oid) value).oid();
      if (value instanceof ClassName)
         return "the class " + ((ClassName) value).name();
      if (value instanceof List)
         return "a collection";
      if (value instanceof ObjectLiteral)
         return "an object of class " + ((ObjectLiteral) value).className();
      return "an object of class " + ((Node) value).get("class");
   }
}
