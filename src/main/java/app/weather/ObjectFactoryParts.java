// Moved aside from ObjectFactory.java: its case 5, which nothing asks for (no ObjectFactory(5)
// in the program) and whose badge.TagEditorFactory is not written. This file stays out of the
// build (build/left-out.txt).
//
// import badge.TagEditorFactory;
//
//             case 5:
//                 return TagEditorFactory.create();
