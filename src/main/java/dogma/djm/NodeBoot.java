package dogma.djm;

public class NodeBoot {
    
    public static void main(String args[]) {
        try {
            if (args.length < 1) {
                System.out.println("NodeBoot expected the DOGMA codebase");
                return;
            }

            // Final argument for the NodeBoot call is assumed
            // to be the codebase url. Use this url to create
            // the DJM ClassLoader
            String codebaseURL = args[args.length - 1];

            // Adjust the number of arguments for the NodeBoot
            // call to create a properly sized array of arguments
            // for the NodeManagerApp
            String appArgs[] = new String[args.length - 1];
            for (int i = 0; i < appArgs.length; i++)
                appArgs[i] = args[i];

            DJMClassLoader djmClassLoader = DJMClassLoader.getDJMClassLoader(codebaseURL);

            // Load the NodeManagerApp with the DJM ClassLoader then
            // execute the start method

            Class c = djmClassLoader.loadClass(codebaseURL, "dogma.djm.NodeManagerApp");
            ((Startable)c.newInstance()).start(appArgs);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }
}
